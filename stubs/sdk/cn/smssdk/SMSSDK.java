// Stand-in for the Mob SMS verification SDK (no SMS can be sent here). It makes a code per phone
// number and logs it instead of sending it, reports EVENT_GET_VERIFICATION_CODE, and on submit
// compares the code and reports RESULT_COMPLETE, or RESULT_ERROR with a Throwable whose message is
// JSON holding "status" and "detail". Results go to every registered EventHandler.
package cn.smssdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    private static final String TAG = "SMSSDK";

    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Random sRandom = new Random();

    public static void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    /** Makes a code for the number (the app gives no handler). */
    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        // The handler argument is never called here, so nothing can cancel the send, unlike the
        // real SDK, which first asks the OnSendMessageHandler and skips sending when it returns
        // true.
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            report(EVENT_GET_VERIFICATION_CODE, error(1, "Invalid phone number: " + phone));
            return;
        }
        String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + " " + phone, code);
        }
        Log.i(TAG, "verification code for " + country + " " + phone + ": " + code);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, numberData(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected;
        synchronized (sCodes) {
            expected = sCodes.get(country + " " + phone);
            if (expected != null && expected.equals(code)) {
                sCodes.remove(country + " " + phone);
            }
        }
        if (expected == null) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, error(2, "Please get a verification code first"));
        } else if (!expected.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, error(3, "Wrong verification code"));
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, numberData(country, phone));
        }
    }

    private static HashMap<String, Object> numberData(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static Throwable error(int status, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("detail", detail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Throwable(json.toString());
    }

    private static void report(int event, Throwable error) {
        Log.w(TAG, "event " + event + " failed: " + error.getMessage());
        afterEvent(event, RESULT_ERROR, error);
    }

    /**
     * Handlers are called synchronously on the caller's thread, in the order they were registered,
     * before getVerificationCode or submitVerificationCode returns; the real SDK calls afterEvent
     * later on a background thread.
     */
    private static void afterEvent(int event, int result, Object data) {
        for (EventHandler handler : sHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}

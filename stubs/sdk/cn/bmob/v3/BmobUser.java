// Stand-in for the Bmob cloud SDK's sign-in service (the real service cannot be reached here).
// Accounts live in memory for the run; the current user is cached on the device (SharedPreferences
// of the context given to Bmob.initialize) with its session. Each log-in opens a new session of the
// account, so an earlier session elsewhere fails its next update. A reset-password mail is only
// recorded in the log.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BmobUser extends BmobObject {
    private static final String TAG = "BmobUser";
    private static final String SP_NAME = "bmob_user";
    private static final String KEY_CURRENT_USER = "current_user";

    /** The accounts of the service, by object id. */
    private static final Map<String, BmobUser> sAccounts = new LinkedHashMap<>();

    private String username;
    private String password;
    private String email;
    private String mobilePhoneNumber;
    private String sessionToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Creates the account; it does not log in. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            listener.done(null, new BmobException(CloudTables.CODE_BAD_REQUEST, "user name and password are needed"));
            return;
        }
        synchronized (sAccounts) {
            for (BmobUser account : sAccounts.values()) {
                if (username.equals(account.username)) {
                    listener.done(null, new BmobException(409, "user name " + username + " is taken"));
                    return;
                }
                if (email != null && email.equals(account.email)) {
                    listener.done(null, new BmobException(409, "email " + email + " is taken"));
                    return;
                }
            }
            setObjectId(UUID.randomUUID().toString().substring(0, 10));
            setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            BmobUser account = new BmobUser();
            account.copyFrom(this);
            account.password = password;
            sAccounts.put(getObjectId(), account);
        }
        listener.done((T) this, null);
    }

    /** Logs in with the user name, email or phone number set as user name, and the password. */
    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        BmobUser found = null;
        synchronized (sAccounts) {
            for (BmobUser account : sAccounts.values()) {
                boolean name = username != null && (username.equals(account.username)
                        || username.equals(account.email) || username.equals(account.mobilePhoneNumber));
                if (name && account.password.equals(password)) {
                    found = account;
                    found.sessionToken = UUID.randomUUID().toString();
                    break;
                }
            }
        }
        if (found == null) {
            listener.done(null, new BmobException(401, "wrong user name or password"));
            return;
        }
        copyFrom(found);
        password = null;
        saveCurrent(this);
        listener.done((T) this, null);
    }

    /** Saves the email and phone number; fails when this session is no longer the account's. */
    public void update(UpdateListener listener) {
        synchronized (sAccounts) {
            BmobUser account = sAccounts.get(getObjectId());
            if (account == null || sessionToken == null || !sessionToken.equals(account.sessionToken)) {
                listener.done(new BmobException(CloudTables.CODE_NOT_LOGGED_IN, "session ended, log in again"));
                return;
            }
            // Only the email and phone number are written back to the account, so a user name
            // changed before update is dropped in this stub. Bmob's update instead sends the
            // user's set fields to the service.
            if (email != null) account.email = email;
            if (mobilePhoneNumber != null) account.mobilePhoneNumber = mobilePhoneNumber;
        }
        saveCurrent(this);
        listener.done(null);
    }

    public static BmobUser getCurrentUser() {
        return getCurrentUser(BmobUser.class);
    }

    public static <T> T getCurrentUser(Class<T> clazz) {
        String cached = prefs().getString(KEY_CURRENT_USER, null);
        if (cached == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(cached);
            T t = clazz.newInstance();
            BmobUser user = (BmobUser) t;
            user.setObjectId(json.getString("objectId"));
            user.setCreatedAt(json.optString("createdAt", null));
            user.username = json.optString("username", null);
            user.email = json.optString("email", null);
            user.mobilePhoneNumber = json.optString("mobilePhoneNumber", null);
            user.sessionToken = json.optString("sessionToken", null);
            return t;
        } catch (JSONException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void logOut() {
        prefs().edit().remove(KEY_CURRENT_USER).apply();
    }

    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        synchronized (sAccounts) {
            for (BmobUser account : sAccounts.values()) {
                if (email.equals(account.email)) {
                    Log.i(TAG, "password reset mail sent to " + email);
                    listener.done(null);
                    return;
                }
            }
        }
        listener.done(new BmobException(404, "no account has the email " + email));
    }

    private void copyFrom(BmobUser other) {
        setObjectId(other.getObjectId());
        setCreatedAt(other.getCreatedAt());
        username = other.username;
        email = other.email;
        mobilePhoneNumber = other.mobilePhoneNumber;
        sessionToken = other.sessionToken;
    }

    private static void saveCurrent(BmobUser user) {
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", user.getObjectId());
            json.putOpt("createdAt", user.getCreatedAt());
            json.putOpt("username", user.username);
            json.putOpt("email", user.email);
            json.putOpt("mobilePhoneNumber", user.mobilePhoneNumber);
            json.putOpt("sessionToken", user.sessionToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY_CURRENT_USER, json.toString()).apply();
    }

    private static SharedPreferences prefs() {
        return Bmob.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "BmobUser{" + getObjectId() + ", " + username + "}";
    }
}

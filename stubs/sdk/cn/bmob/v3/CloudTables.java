// Stand-in for the Bmob cloud (not served by any registry): the server side of the data part.
// Tables are kept in memory, one list of JSON rows per table name; requests are handled
// asynchronously on the main looper, like a network round trip, and act for the user logged in
// at that moment, whose session must still be valid.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

class CloudTables {
    static final int CODE_NOT_LOGGED_IN = 401;
    static final int CODE_BAD_REQUEST = 400;
    static final int CODE_FORBIDDEN = 403;

    private static final Map<String, List<JSONObject>> sTables = new HashMap<>();
    private static int sNextId = 1;

    interface Request {
        Object run(String userId) throws BmobException;
    }

    interface Reply {
        void done(Object result, BmobException e);
    }

    /** Runs the request later for the user logged in then; replies on the main thread. */
    static void post(final Request request, final Reply reply) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                BmobException error = null;
                try {
                    BmobUser user = BmobUser.getCurrentUser();
                    if (user == null || user.getObjectId() == null) {
                        throw new BmobException(CODE_NOT_LOGGED_IN, "no user logged in");
                    }
                    // The session is checked as the sign-in stand-in checks it on an update.
                    final BmobException[] session = new BmobException[1];
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            session[0] = e;
                        }
                    });
                    if (session[0] != null) {
                        throw session[0];
                    }
                    result = request.run(user.getObjectId());
                } catch (BmobException e) {
                    error = e;
                }
                reply.done(result, error);
            }
        });
    }

    static List<JSONObject> table(String name) {
        List<JSONObject> rows = sTables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            sTables.put(name, rows);
        }
        return rows;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JSONObject newRow() throws org.json.JSONException {
        String now = now();
        JSONObject row = new JSONObject();
        row.put("objectId", String.format(Locale.US, "%010d", sNextId++));
        row.put("createdAt", now);
        row.put("updatedAt", now);
        return row;
    }
}

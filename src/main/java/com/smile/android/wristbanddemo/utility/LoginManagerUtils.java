package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobUser;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;

/**
 * Log-off of the cloud account.
 */
public class LoginManagerUtils {
    private static final String TAG = "LoginManagerUtils";
    private static final boolean D = true;

    /**
     * Logs the account off on this phone, also when it was logged in elsewhere (a different
     * session): the login listen stops and the log-off flag is cleared.
     */
    public static void doLoginOffPregressDifferent(Context context) {
        if (D) Log.d(TAG, "doLoginOffPregressDifferent");
        BmobControlManager.getInstance().stopLoginListen();
        BmobControlManager.getInstance().isLogOff = false;
        BmobUser.logOut();
    }
}

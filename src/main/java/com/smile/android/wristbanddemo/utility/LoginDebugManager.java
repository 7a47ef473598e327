package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Login debug helper; created at start with the other managers.
 */
public class LoginDebugManager {
    private static LoginDebugManager mInstance;

    private Context mContext;

    private LoginDebugManager(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        mInstance = new LoginDebugManager(context);
    }

    public static LoginDebugManager getInstance() {
        return mInstance;
    }
}

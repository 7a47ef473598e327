package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Login debug helper; created at start with the other managers.
 */
public class LoginDebugManager {
    private static LoginDebugManager mInstance;

    public static void initial(Context context) {
        mInstance = new LoginDebugManager();
    }
}

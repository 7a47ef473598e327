package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Band firmware update (OTA) helper; created at start in work mode with the other managers.
 */
public class OtaAutoStartManager {
    private static OtaAutoStartManager mInstance;

    public static void initial(Context context) {
        mInstance = new OtaAutoStartManager();
    }
}

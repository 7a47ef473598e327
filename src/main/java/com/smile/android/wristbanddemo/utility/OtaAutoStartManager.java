package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Band firmware update (OTA) helper; created at start in work mode with the other managers.
 */
public class OtaAutoStartManager {
    private static OtaAutoStartManager mInstance;

    private Context mContext;

    private OtaAutoStartManager(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        mInstance = new OtaAutoStartManager(context);
    }

    public static OtaAutoStartManager getInstance() {
        return mInstance;
    }
}

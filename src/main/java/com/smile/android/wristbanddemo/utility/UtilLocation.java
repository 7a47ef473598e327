package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Location helper of the app; created at start with the other managers.
 */
public class UtilLocation {
    private static UtilLocation mInstance;

    private Context mContext;

    private UtilLocation(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        mInstance = new UtilLocation(context);
    }

    public static UtilLocation getInstance() {
        return mInstance;
    }
}

package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Location helper of the app; created at start with the other managers.
 */
public class UtilLocation {
    private static UtilLocation mInstance;

    public static void initial(Context context) {
        mInstance = new UtilLocation();
    }
}

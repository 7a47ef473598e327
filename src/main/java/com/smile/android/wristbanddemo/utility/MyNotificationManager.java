package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Notification helper of the app; created at start with the other managers.
 */
public class MyNotificationManager {
    private static MyNotificationManager mInstance;

    public static void initial(Context context) {
        mInstance = new MyNotificationManager();
    }
}

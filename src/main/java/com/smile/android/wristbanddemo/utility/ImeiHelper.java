package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Reads the phone's IMEI; gives an empty string where the system does not hand it out.
 */
public class ImeiHelper {
    private static final String TAG = "ImeiHelper";

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.e(TAG, "getIMEI: " + e.getMessage());
            return "";
        }
    }
}

package com.smile.android.wristbanddemo.hrp;

import android.content.Context;

/**
 * Heart-rate calculation helper; created at start with the other managers.
 */
public class HrpCalculation {
    private static HrpCalculation mInstance;

    public static void initial(Context context) {
        mInstance = new HrpCalculation();
    }
}

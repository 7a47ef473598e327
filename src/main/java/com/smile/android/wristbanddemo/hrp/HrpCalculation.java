package com.smile.android.wristbanddemo.hrp;

import android.content.Context;

/**
 * Heart-rate calculation helper; created at start with the other managers.
 */
public class HrpCalculation {
    private static HrpCalculation mInstance;

    private Context mContext;

    private HrpCalculation(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        mInstance = new HrpCalculation(context);
    }

    public static HrpCalculation getInstance() {
        return mInstance;
    }
}

package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.Log;

/**
 * Turns the band's module report into FunctionModuleManager settings and tells the Control which
 * home pages the band supports.
 */
public class FunctionModuleAnalysis {
    private static final String TAG = "FunctionModuleAnalysis";
    private static final boolean D = true;

    private static FunctionModuleAnalysis mInstance;
    private Context mContext;
    private Control mControl;

    public static void initial(Context context) {
        mInstance = new FunctionModuleAnalysis();
        mInstance.mContext = context;
    }

    public static FunctionModuleAnalysis getInstance() {
        return mInstance;
    }

    public void setControl(Control control) {
        mControl = control;
    }

    public class Control {
        public void hasNull() {
        }

        public void hasHrp() {
        }

        public void hasHrpBp() {
        }

        public void hasExercise(boolean b) {
        }
    }
}

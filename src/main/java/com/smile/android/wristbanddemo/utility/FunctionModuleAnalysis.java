/*
 * Stores the band's module report as FunctionModuleManager settings and notifies the registered
 * Control. initial must run before getInstance, which returns null until then.
 * analysisFunctionModule decodes the module bits, stores each module and function as a has/none
 * value, and marks the module request as done. Then, when a Control is set, it reports the heart
 * rate and blood pressure combination and whether exercise is supported.
 */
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

    /**
     * Single-bit masks over the module byte: the low three bits are modules and the next three are
     * functions.
     */
    public static final byte MODULE_HRP = 0x01;
    public static final byte MODULE_BP = 0x02;
    public static final byte MODULE_EXERCISE = 0x04;
    public static final byte FUNCTION_FIND_PHONE = 0x08;
    public static final byte FUNCTION_MEMORANDUM = 0x10;
    public static final byte FUNCTION_PUT_DOWN_THE_PHONE = 0x20;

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

    public void removeControl(Control control) {
        // Only the Control that is currently set is cleared, so a screen that registered later is
        // not removed by an older one.
        if (mControl == control) {
            mControl = null;
        }
    }

    /**
     * The band's module report: bit 0 heart rate, bit 1 blood pressure, bit 2 exercise; the
     * functions it offers: bit 3 find phone, bit 4 memorandum, bit 5 put down the phone.
     */
    public void analysisFunctionModule(byte module, byte[] arg) {
        // For example, module 0x0B (binary 0000 1011) sets heart rate, blood pressure and find
        // phone, and leaves exercise, memorandum and put-down-the-phone off.
        boolean hasHrp = (module & MODULE_HRP) != 0;
        boolean hasBp = (module & MODULE_BP) != 0;
        boolean hasExercise = (module & MODULE_EXERCISE) != 0;
        if (D) Log.d(TAG, "analysisFunctionModule: hrp " + hasHrp + ", bp " + hasBp + ", exercise " + hasExercise);
        FunctionModuleManager.setHrpModule(mContext, hasHrp ? FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS
                : FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE);
        FunctionModuleManager.setBpModule(mContext, hasBp ? FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS
                : FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE);
        FunctionModuleManager.setExerciseModule(mContext, hasExercise ? FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS
                : FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE);
        FunctionModuleManager.setFindPhoneFunction(mContext, hasFunction(module, FUNCTION_FIND_PHONE));
        FunctionModuleManager.setMemorandumFunction(mContext, hasFunction(module, FUNCTION_MEMORANDUM));
        FunctionModuleManager.setPutDownThePhoneFunction(mContext, hasFunction(module, FUNCTION_PUT_DOWN_THE_PHONE));
        // Clearing this flag records that the module report has been received and stored.
        FunctionModuleManager.setIsRequestModule(mContext, false);
        // A local copy is used, so a removeControl call in the middle of this method cannot make
        // control null between the check and the calls.
        Control control = mControl;
        if (control == null) {
            return;
        }
        // Blood pressure without heart rate still ends in hasNull; only heart rate, alone or with
        // blood pressure, selects another page set.
        if (hasHrp && hasBp) {
            control.hasHrpBp();
        } else if (hasHrp) {
            control.hasHrp();
        } else {
            control.hasNull();
        }
        control.hasExercise(hasExercise);
    }

    /**
     * Maps one function bit to the same has/none int constants that the module setters use.
     */
    private static int hasFunction(byte module, byte function) {
        return (module & function) != 0 ? FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS
                : FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE;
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

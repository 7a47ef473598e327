/*
 * Keeps at most one progress dialog. showProgressBar cancels any earlier dialog and its pending
 * timeout, then shows a new dialog and posts a timeout task on the main looper. cancelProgressBar
 * dismisses the dialog and removes that task, so the callback runs only when no cancel comes
 * within 30 s. initial must run before getInstance returns anything other than null.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One progress dialog for the whole app, with a 30 s timeout reported to the caller.
 */
public class ProgressDialogUtils {
    private static final String TAG = "ProgressDialogUtils";

    private static ProgressDialogUtils mInstance;

    private ProgressDialog mProgressDialog = null;
    private ProgressBarSupperCallback mCallback;

    private Handler mProgressBarSuperHandler = new Handler(Looper.getMainLooper());

    /**
     * Only reports the timeout; the dialog stays up until cancelProgressBar is called.
     */
    private Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            if (mCallback != null) {
                mCallback.onSupperTimeout();
            }
        }
    };

    public static void initial() {
        mInstance = new ProgressDialogUtils();
    }

    public static ProgressDialogUtils getInstance() {
        return mInstance;
    }

    public void showProgressBar(Context context, String message, ProgressBarSupperCallback callback) {
        // Cancelling first drops the earlier timeout, so each show gets a full 30 s of its own.
        cancelProgressBar();
        mCallback = callback;
        mProgressDialog = ProgressDialog.show(context, null, message, true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    public void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        mProgressDialog = null;
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    /**
     * Callers subclass it and override onSupperTimeout; the default does nothing.
     */
    public static class ProgressBarSupperCallback {
        public void onSupperTimeout() {
        }
    }
}

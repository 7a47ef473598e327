/*
 * Shows short toasts through one lazily created Toast built on the Context given to initial, which
 * must run before getInstance or it returns null.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * App-wide toast; one Toast is reused so a new message replaces the shown one.
 */
public class ToastUtils {
    private static ToastUtils mInstance;

    private Context mContext;
    private Toast mToast;

    private ToastUtils(Context context) {
        mContext = context;
    }

    public static void initial(Context context) {
        // Calling initial again replaces the instance, so the old Toast is dropped.
        mInstance = new ToastUtils(context);
    }

    public static ToastUtils getInstance() {
        return mInstance;
    }

    public void showToast(int resId) {
        showToast(mContext.getString(resId));
    }

    public void showToast(String content) {
        // The first call creates the Toast; later calls change its text and show it again, so
        // quick messages replace each other instead of queueing.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }

    /**
     * Closes the app-wide progress dialog.
     */
    public void cancelProgressBar() {
        ProgressDialogUtils.getInstance().cancelProgressBar();
    }
}

package com.smile.android.wristbanddemo.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.smile.android.wristbanddemo.R;

/**
 * Shown at once when the account was logged in elsewhere; it cannot be cancelled, only its button
 * (setPositiveButton) closes it.
 */
public class AppConfiltAlertDialog {
    private AlertDialog mDialog;

    public AppConfiltAlertDialog(Context context) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_conflict_title)
                .setMessage(R.string.app_conflict_message)
                .setPositiveButton(R.string.app_conflict_relogin, null)
                .setCancelable(false)
                .create();
        mDialog.show();
    }

    public void setPositiveButton(View.OnClickListener listener) {
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public void dissmiss() {
        mDialog.dismiss();
    }
}

/*
 * Inflates the find-phone layout into itself. When its found button is tapped, it calls the
 * dismiss callback set through setmDismissCallbacks, so the dialog's owner decides how to close
 * it.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smile.android.wristbanddemo.R;

/**
 * Content of the find-phone dialog; its button reports that the phone was found.
 */
public class FindPhoneDialogView extends LinearLayout {
    private FindPhoneDismissCallbacks mDismissCallbacks;

    public FindPhoneDialogView(Context context) {
        super(context);
        // Passing this as root attaches the inflated views to this LinearLayout, which lets
        // findViewById below reach the button.
        LayoutInflater.from(context).inflate(R.layout.dialog_find_phone, this);
        findViewById(R.id.btnFindPhoneFound).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any callback is set does nothing.
                if (mDismissCallbacks != null) {
                    mDismissCallbacks.dismiss();
                }
            }
        });
    }

    public void setmDismissCallbacks(FindPhoneDismissCallbacks callbacks) {
        mDismissCallbacks = callbacks;
    }

    public interface FindPhoneDismissCallbacks {
        void dismiss();
    }
}

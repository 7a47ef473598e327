package com.smile.android.wristbanddemo.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

/**
 * Guide tip: dims the screen and shows a text next to the view it points at. A tap anywhere
 * closes the tip and hands the pointed-at view to the listener.
 */
public class HighLightView {
    private Activity mActivity;
    private FrameLayout mTipLayout;

    public HighLightView(Activity activity) {
        mActivity = activity;
    }

    public void showTipForView(final View view, String tip, int type, final View.OnClickListener listener) {
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mTipLayout != null) {
            decor.removeView(mTipLayout);
        }
        mTipLayout = new FrameLayout(mActivity);
        mTipLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.guide_bg));
        TextView tvTip = new TextView(mActivity);
        tvTip.setText(tip);
        tvTip.setTextColor(mActivity.getResources().getColor(R.color.white));
        tvTip.setPadding(24, 24, 24, 24);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = location[0];
        // type 1: the tip stands above the view, otherwise below it
        lp.topMargin = (type == 1) ? Math.max(0, location[1] - 120) : location[1] + view.getHeight();
        mTipLayout.addView(tvTip, lp);
        mTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(mTipLayout);
                mTipLayout = null;
                listener.onClick(view);
            }
        });
        decor.addView(mTipLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

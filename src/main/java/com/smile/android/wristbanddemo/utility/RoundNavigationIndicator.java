/*
 * Shows one dot view per page in a horizontal row. setLenght and setSelected only store values,
 * and nothing changes on screen until draw runs. draw rebuilds the dots when the count has changed
 * and then sets the selected state on the chosen dot only.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.smile.android.wristbanddemo.R;

/**
 * Page indicator: one round dot per page, the dot of the shown page highlighted.
 */
public class RoundNavigationIndicator extends LinearLayout {
    private int mLength = 0;
    private int mSelected = 0;

    public RoundNavigationIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLenght(int length) {
        mLength = length;
    }

    public void setSelected(int position) {
        mSelected = position;
    }

    public void draw() {
        if (getChildCount() != mLength) {
            removeAllViews();
            // 8 dp in pixels; at density 2 that gives 16 px dots with an 8 px margin on each side.
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mLength; i++) {
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.dot);
                LayoutParams lp = new LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                addView(dot, lp);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..length-1 leaves every dot unselected.
            getChildAt(i).setSelected(i == mSelected);
        }
    }
}

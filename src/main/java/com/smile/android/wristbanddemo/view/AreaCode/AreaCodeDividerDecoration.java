/*
 * Reserves one pixel below every row through getItemOffsets and fills that strip in onDraw with
 * the given drawable. The strip spans the list's width minus the list's own padding and the extra
 * left and right insets.
 */
package com.smile.android.wristbanddemo.view.AreaCode;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line under each row, indented by the given paddings.
 */
public class AreaCodeDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int HEIGHT = 1;
    private Drawable mDivider;
    private int mPaddingLeft;
    private int mPaddingRight;

    public AreaCodeDividerDecoration(Drawable divider, int paddingLeft, int paddingRight) {
        mDivider = divider;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mPaddingLeft;
        // Example: a 1080-px list with no padding and insets of 40 and 0 draws from x=40 to
        // x=1080.
        int right = parent.getWidth() - parent.getPaddingRight() - mPaddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip starts at the child's bottom edge, inside the one-pixel gap that
            // getItemOffsets reserved below it.
            int top = child.getBottom();
            mDivider.setBounds(left, top, right, top + HEIGHT);
            mDivider.draw(c);
        }
    }
}

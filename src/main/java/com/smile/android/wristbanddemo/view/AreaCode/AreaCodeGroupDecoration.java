/*
 * Draws a band with the group name above each visible row whose AreaCode is marked top. It also
 * reserves mGroupHeight of space above such rows so the band does not cover them. Each row's item
 * is found through the adapter's getItem, so the list's adapter must be an AreaCodeAdapter or the
 * cast fails. Rows with no adapter position get neither space nor a band.
 */
package com.smile.android.wristbanddemo.view.AreaCode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A header with the group letter above the first row of each group (AreaCode.isTop).
 */
public class AreaCodeGroupDecoration extends RecyclerView.ItemDecoration {
    private int mGroupHeight;
    private int mTextLeftPadding;
    private Paint mBackPaint = new Paint();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaCodeGroupDecoration(int groupHeight, int backColor, int textSize, int textColor, int textLeftPadding) {
        mGroupHeight = groupHeight;
        mTextLeftPadding = textLeftPadding;
        mBackPaint.setColor(backColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
    }

    private AreaCode getItem(RecyclerView parent, View child) {
        // A view that is being removed or is not yet bound has NO_POSITION. Returning null lets
        // both callers skip it.
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return ((AreaCodeAdapter) parent.getAdapter()).getItem(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        AreaCode item = getItem(parent, view);
        // Only the top inset is set: a first-of-group row is pushed down by mGroupHeight, and
        // other rows get no offset.
        outRect.set(0, item != null && item.isTop() ? mGroupHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AreaCode item = getItem(parent, child);
            if (item == null || !item.isTop()) {
                continue;
            }
            int bottom = child.getTop();
            // The band fills the gap from child.getTop() - mGroupHeight up to child.getTop(),
            // between the list's left and right paddings.
            c.drawRect(parent.getPaddingLeft(), bottom - mGroupHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBackPaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Centres the text vertically. Example: mGroupHeight 60, fm.top -22 and fm.bottom 6
            // give a text height of 28 and a margin of (60-28)/2 = 16, so the baseline is bottom -
            // 16 - 6 = bottom - 22.
            float baseline = bottom - (mGroupHeight - (fm.bottom - fm.top)) / 2 - fm.bottom;
            c.drawText(item.getGroupName(), parent.getPaddingLeft() + mTextLeftPadding, baseline, mTextPaint);
        }
    }
}

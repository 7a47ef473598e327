/*
 * Splits its height into equal slots, one per entry of mIndexList, and draws each entry centred in
 * its slot. On touch-down or drag it maps the finger's y to a slot and passes that slot's string
 * to the listener. setIndexList replaces the list and redraws. An empty list draws nothing and
 * ignores touches.
 */
package com.smile.android.wristbanddemo.view.AreaCode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of group letters beside the area-code list; touching a letter selects it.
 */
public class IndexView extends View {
    private List<String> mIndexList = new ArrayList<>();
    private OnSelectedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnSelectedListener {
        void onSelected(String s);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 sp converted to pixels, so the letters follow the user's font-size
        // setting.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexList(List<String> indexList) {
        // The list is held by reference and must not be null, because onDraw and onTouchEvent call
        // isEmpty on it.
        mIndexList = indexList;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexList.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / mIndexList.size();
        for (int i = 0; i < mIndexList.size(); i++) {
            // The baseline sits a quarter slot above the slot's bottom. With a height of 540 and
            // 27 entries each slot is 20 px, so entry 0 is drawn at y=15.
            canvas.drawText(mIndexList.get(i), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no entries or before layout leaves the touch for other
        // views.
        if (mIndexList.isEmpty() || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: height 540, 27 entries and y=100 give 100*27/540 = 5, which is the sixth
            // entry.
            int index = (int) (event.getY() * mIndexList.size() / getHeight());
            // Clamping keeps a drag above the top or below the bottom on the first or last entry.
            index = Math.max(0, Math.min(mIndexList.size() - 1, index));
            if (mListener != null) {
                mListener.onSelected(mIndexList.get(index));
            }
        }
        // Consuming the down event keeps later move events coming to this view, so dragging keeps
        // selecting letters.
        return true;
    }
}

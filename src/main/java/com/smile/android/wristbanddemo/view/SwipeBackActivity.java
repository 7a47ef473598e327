package com.smile.android.wristbanddemo.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.smile.android.wristbanddemo.utility.ActivityUtils;

/**
 * Base of the settings and account screens. A swipe to the right over a third of the screen closes
 * the screen when onInterceptTouchEvent(true) allows it. The screens are kept in ActivityUtils, so
 * that WristbandDemoApplication.startHomeActivity / startLoginActivity close them.
 */
public abstract class SwipeBackActivity extends FragmentActivity {
    private float mDownX;
    private float mDownY;

    /**
     * @param canBeDragged true when the user swiped to the right
     * @return true to close the screen
     */
    protected abstract boolean onInterceptTouchEvent(boolean canBeDragged);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (dx > getWindow().getDecorView().getWidth() / 3 && dx > 2 * Math.abs(ev.getY() - mDownY)
                    && onInterceptTouchEvent(true)) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

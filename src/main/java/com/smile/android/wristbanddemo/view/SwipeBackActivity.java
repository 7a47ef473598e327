package com.smile.android.wristbanddemo.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.smile.android.wristbanddemo.utility.ActivityUtils;

/**
 * Base of the settings and account screens. Each screen says through onInterceptTouchEvent whether
 * a swipe may close it; all of them refuse, so no swipe is handled. The screens are kept in
 * ActivityUtils, so that WristbandDemoApplication.startHomeActivity / startLoginActivity close them.
 */
public abstract class SwipeBackActivity extends FragmentActivity {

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
}

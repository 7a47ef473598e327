/*
 * Shows the second email registration layout and returns false from onInterceptTouchEvent, with no
 * other behaviour of its own.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;

import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class WristbandEmailRegisterStep2Activity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_email_register_step_2);
	}

	@Override
	protected boolean onInterceptTouchEvent(boolean canIntercept) {
		return false;
	}
	
}

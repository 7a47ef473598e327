/*
 * Asks the cloud backend to send a password reset email for an address the user types in. The Next
 * button is shown only while the trimmed input is not empty. Tapping it disables it, checks the
 * address for blank or bad format, and sends the reset request. On success a centered long toast
 * appears, and after 4000 ms the button is enabled again, the login screen opens and this screen
 * closes. On failure a short toast appears and the button is enabled again.
 */
package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class WristbandEmailFindPswStep1Activity extends SwipeBackActivity implements View.OnClickListener {
	private ImageView ivBack;
	private ImageView ivClearEmailFindPsw;
	private TextView tvEmailFindPsw1Title;
	private TextView tvEmailFindPswNext;
	private EditText etEmailAddress;
	/**
	 * One toast shared by both showToast overloads, so a new message replaces the text of the one
	 * on screen instead of queueing behind it.
	 */
	private Toast mToast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_email_find_psw_step_1);
		setUI();
	}

	private void setUI() {
		tvEmailFindPsw1Title = (TextView) findViewById(R.id.tvEmailFindPsw1Title);
		// Tapping the title moves focus to it and away from the email field.
		tvEmailFindPsw1Title.setOnClickListener(this);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		
		ivClearEmailFindPsw = (ImageView) findViewById(R.id.ivClearEmailFindPsw);
		ivClearEmailFindPsw.setOnClickListener(this);

		tvEmailFindPswNext = (TextView) findViewById(R.id.tvEmailFindPswNext);
		tvEmailFindPswNext.setOnClickListener(this);

		etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);

		etEmailAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so input made only of spaces also hides Next.
				String emailAddress = s.toString().trim();
				if (emailAddress == null || emailAddress.length() == 0) {
					tvEmailFindPswNext.setVisibility(View.INVISIBLE);
				} else {
					tvEmailFindPswNext.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.ivClearEmailFindPsw:
				// Clearing the text fires the watcher with an empty string, which hides Next.
				etEmailAddress.setText("");
				ivClearEmailFindPsw.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvEmailFindPsw1Title:
				tvEmailFindPsw1Title.setFocusable(true);
				tvEmailFindPsw1Title.requestFocus();
				break;
			case R.id.tvEmailFindPswNext:
				// Disabled here and enabled again when the address is refused or the reset request
				// ends, so repeated taps while a request is pending send only one request.
				tvEmailFindPswNext.setEnabled(false);
				completeEmailFindPsw();
				break;
			default:
				break;
		}
	}

	private void completeEmailFindPsw() {
		// The text is read again here because the field may have changed since the watcher last
		// ran.
		String emailAddress = etEmailAddress.getText().toString().trim();
		if(TextUtils.isEmpty(emailAddress)) {
			showToast(R.string.email_address_should_not_null);
			tvEmailFindPswNext.setEnabled(true);
			return;
		}
		if(!InputStringCheckUtils.isEmail(emailAddress)) {
			showToast(R.string.email_address_is_error);
			// A badly formed address is cleared, which also hides Next through the watcher, even
			// though the button is enabled again.
			etEmailAddress.setText("");
			tvEmailFindPswNext.setEnabled(true);
			return;
		}
		BmobUser.resetPasswordByEmail(emailAddress, new UpdateListener() {
			@Override
			public void done(BmobException e) {
				if(e==null){
					showCustomizeToast(R.string.send_email_success);
					// The button stays disabled during the 4000 ms delay, so the success toast is
					// shown before the screen changes and no second request can be sent.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvEmailFindPswNext.setEnabled(true);
							Intent gointent = new Intent(WristbandEmailFindPswStep1Activity.this,WristbandLoginActivity.class);
							startActivity(gointent);
							finish();
						}
					},4000);
				}else{
					showToast(R.string.send_email_fail);
					tvEmailFindPswNext.setEnabled(true);
				}
			}
		});
	}

	private void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
	private void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
	
    /**
     * Unlike showToast, each call makes a new long toast centered on the screen, so it does not
     * replace the shared short toast.
     */
    private void showCustomizeToast(int resId) {
		Toast toast = Toast.makeText(WristbandEmailFindPswStep1Activity.this , resId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER , 0 , 0);
		toast.show();
    }

	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onInterceptTouchEvent(boolean arg0) {
		return false;
	}
}

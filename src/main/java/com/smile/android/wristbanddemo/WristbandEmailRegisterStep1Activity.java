/*
 * Collects an email address and a password typed twice, checks them locally, then registers the
 * account through BmobControlManager. Once registration succeeds, it logs in with the same
 * credentials, stores the password, saves the user and starts the home activity. Each text field
 * has a watcher that shows its clear icon only while the trimmed text is non-empty, and onClick
 * routes the clear icons, the back icon and the complete button. One progress dialog spans both
 * the register and login calls, guarded by a 30-second timeout task that cancelProgressBar
 * removes.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import rx.Subscriber;

public class WristbandEmailRegisterStep1Activity extends SwipeBackActivity implements View.OnClickListener {

	private final boolean D = true;
	private final String TAG = "WristbandEmailRegisterStep1Activity";
	/**
	 * Message code handled by mHandler; sent when no network is detected before registering.
	 */
	private final int NET_ERROR = 0;
	private Context mContext;

	private TextView ivEmailRegisterStep1Title;
	private ImageView ivBack;
	private EditText etEmail, etEmailPsw, etEmailPswRepeat;
	private ImageView ivClearEmail, ivClearEmailPsw, ivClearEmailPswRepeat;
	private TextView tvEmailComplete;

	/**
	 * Trimmed field values captured by registerNext; emailAddress and emailPsw are read again in
	 * the register success callback to log in.
	 */
	private String emailAddress, emailPsw, emailPswRepeat;

	// Progress dialog
	private ProgressDialog mProgressDialog = null;
	/**
	 * Single toast reused by both showToast overloads, so each message updates this toast rather
	 * than creating a new one.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_email_register_step_1);
		mContext = this;
		setUI();
	}

	private void setUI() {
		ivEmailRegisterStep1Title = (TextView) findViewById(R.id.ivEmailRegisterStep1Title);
		ivEmailRegisterStep1Title.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		ivClearEmail = (ImageView) findViewById(R.id.ivClearEmail);
		ivClearEmail.setOnClickListener(this);
		ivClearEmailPsw = (ImageView) findViewById(R.id.ivClearEmailPsw);
		ivClearEmailPsw.setOnClickListener(this);
		ivClearEmailPswRepeat = (ImageView) findViewById(R.id.ivClearEmailPswRepeat);
		ivClearEmailPswRepeat.setOnClickListener(this);
		tvEmailComplete = (TextView) findViewById(R.id.tvEmailComplete);
		tvEmailComplete.setOnClickListener(this);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, e.g. "  " trims to "" and keeps the clear
				// icon hidden.
				String content = s.toString().trim();
				if (content == null || content.length() == 0) {
					ivClearEmail.setVisibility(View.INVISIBLE);
				} else {
					ivClearEmail.setVisibility(View.VISIBLE);
				}
			}
		});

		etEmailPsw = (EditText) findViewById(R.id.etEmailPsw);
		etEmailPsw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				if (content == null || content.length() == 0) {
					ivClearEmailPsw.setVisibility(View.INVISIBLE);
				} else {
					ivClearEmailPsw.setVisibility(View.VISIBLE);
				}
			}
		});

		etEmailPswRepeat = (EditText) findViewById(R.id.etEmailPswRepeat);
		etEmailPswRepeat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				if (content == null || content.length() == 0) {
					ivClearEmailPswRepeat.setVisibility(View.INVISIBLE);
				} else {
					ivClearEmailPswRepeat.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivEmailRegisterStep1Title:
			// Making the title focusable and focusing it moves focus off the edit fields.
			ivEmailRegisterStep1Title.setFocusable(true);
			ivEmailRegisterStep1Title.requestFocus();
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivClearEmail:
			etEmail.setText("");
			// setText("") also triggers afterTextChanged, which hides the icon; hiding it here as
			// well does not depend on the watcher.
			ivClearEmail.setVisibility(View.INVISIBLE);
			break;
		case R.id.ivClearEmailPsw:
			etEmailPsw.setText("");
			ivClearEmailPsw.setVisibility(View.INVISIBLE);
			break;
		case R.id.ivClearEmailPswRepeat:
			etEmailPswRepeat.setText("");
			ivClearEmailPswRepeat.setVisibility(View.INVISIBLE);
			break;
		case R.id.tvEmailComplete:
			registerNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: empty fields,
	 * email format, password rule, match, then network. Only a malformed email clears its field;
	 * other failures keep the input.
	 */
	private void registerNext() {
		emailAddress = etEmail.getText().toString().trim();
		emailPsw = etEmailPsw.getText().toString().trim();
		emailPswRepeat = etEmailPswRepeat.getText().toString().trim();
		if (TextUtils.isEmpty(emailAddress)) {
			showToast(R.string.email_address_should_not_null);
			return;
		}

		if (TextUtils.isEmpty(emailPsw)) {
			showToast(R.string.psw_should_not_null);
			return;
		}

		if (TextUtils.isEmpty(emailPswRepeat)) {
			showToast(R.string.psw_repeat_not_null);
			return;
		}

		if (!InputStringCheckUtils.isEmail(emailAddress)) {
			showToast(R.string.email_address_is_error);
			etEmail.setText("");
			return;
		}

		if (!InputStringCheckUtils.isValidPsw(emailPsw)) {
			showToast(R.string.psw_length_not_right);
			return;
		}

		if (!emailPsw.equals(emailPswRepeat)) {
			showToast(R.string.psw_not_same);
			return;
		}

		// The offline case goes through mHandler, which cancels the progress bar (none is showing
		// yet) and shows the network error toast via ToastUtils.
		if (!BmobControlManager.getInstance().isNetworkConnected()) {
			SendMessage(NET_ERROR, null, -1, -1);
			return;
		}
		// The dialog opens before the call and stays up through the following login; it closes in
		// a callback, on timeout, or right below when registerByEmail returns false.
		showProgressBar(R.string.progress_register);
		boolean result = BmobControlManager.getInstance().registerByEmail(emailAddress, emailPsw, new Subscriber<MyUser>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				cancelProgressBar();
				Log.d(TAG, "邮箱注册失败");
				// Wraps the throwable in BmobException to get the message inserted into
				// register_error_info.
				BmobException error = new BmobException(e);
				showToast(String.format(getString(R.string.register_error_info), error.getMessage()));
			}

			@Override
			public void onNext(MyUser user) {
				Log.e(TAG, "邮箱注册成功");
				// Success does not close the dialog here; login reuses the same credentials and
				// its callbacks close it.
				login(emailAddress, emailPsw);
			}
		});
		// On a false return the dialog is closed here rather than by a callback.
		if (!result) {
			cancelProgressBar();
		}
	}

	/**
	 * Logs in the account just registered; on success it closes the dialog, shows
	 * register_success, stores the password through SPWristbandConfigInfo and passes the user to
	 * registerSuccessProcedure.
	 */
	private void login(String username, final String psw) {
		boolean result = BmobControlManager.getInstance().login(username, psw, new Subscriber<MyUser>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				cancelProgressBar();
				Log.d(TAG, "login fail");
				BmobException error = new BmobException(e);
				showToast(String.format(getString(R.string.login_error_info), error.getMessage()));
			}

			@Override
			public void onNext(MyUser user) {
				cancelProgressBar();
				showToast(R.string.register_success);
				Log.i(TAG, "Login success, " + user.toString());
				// psw is declared final so this anonymous callback can read it.
				SPWristbandConfigInfo.setUserPsw(mContext, psw);
				registerSuccessProcedure(user);
			}
		});
		if (!result) {
			cancelProgressBar();
		}
	}

	/**
	 * Saves the user through BmobControlManager, then asks the application object to open the home
	 * activity; this activity is not finished here.
	 */
	private void registerSuccessProcedure(MyUser user) {
		Log.d(TAG, "Register success: " + user.getObjectId());
		BmobControlManager.getInstance().saveUserInfo(user);
		((WristbandDemoApplication) getApplicationContext()).startHomeActivity();
	}

	@Override
	protected boolean onInterceptTouchEvent(boolean canIntercept) {
		return false;
	}

	/**
	 * Created during construction, so it handles messages on the thread that built the activity;
	 * every message first cancels the progress bar, and only NET_ERROR shows a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.i(TAG, "handleMessage, msg.what: " + msg.what);
			cancelProgressBar();
			switch (msg.what) {
			case NET_ERROR:
				ToastUtils.getInstance().showToast(R.string.net_error);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts a Message with the given what code; -1 for arg1 or arg2 and null for object leave that
	 * field unset, so SendMessage(NET_ERROR, null, -1, -1) sends only what = 0.
	 */
	private void SendMessage(int message, Object object, int arg1, int arg2) {
		if (mHandler != null) {
			android.os.Message mes = android.os.Message.obtain();
			mes.what = message;
			if (arg1 != -1)
				mes.arg1 = arg1;
			if (arg2 != -1)
				mes.arg2 = arg2;
			if (object != null)
				mes.obj = object;
			mHandler.sendMessage(mes);
		} else {
			Log.e(TAG, "handler is null, can't send message");
		}
	}

	// Progress bar
	Handler mProgressBarSuperHandler = new Handler();
	/**
	 * Runs 30 seconds after showProgressBar unless cancelProgressBar removed it first, showing a
	 * timeout toast and closing the dialog.
	 */
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "Wait Progress Timeout");
			showToast(R.string.progress_bar_timeout);
			cancelProgressBar();
		}
	};

	/**
	 * Shows a non-cancelable indeterminate dialog with the text of the given string resource and
	 * posts the 30000 ms timeout task.
	 */
	private void showProgressBar(int resId) {
		mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
		mProgressDialog.setCancelable(false);
		// Timeout mechanism
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000L);
	}

	/**
	 * Same as the resource version but takes the text directly.
	 */
	private void showProgressBar(String str) {
		mProgressDialog = ProgressDialog.show(this, null, str, true);
		mProgressDialog.setCancelable(false);
		// Timeout mechanism
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000L);
	}

	/**
	 * Leaves the dialog alone when none is showing, but always removes a pending timeout so it
	 * cannot fire after the wait has ended.
	 */
	private void cancelProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}

	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * Resource-id version; updates and shows the same shared toast.
	 */
	private void showToast(int id) {
		if (mToast == null) {
			mToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(id);
		}
		mToast.show();
	}

}

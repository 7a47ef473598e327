/*
 * Login screen. onClick routes each control: log in, phone registration by SMS, email
 * registration, password reset, area code pick, or tourist mode. The picked area code lives in
 * mAreaCode and feeds both login, which builds the user name from it unless the account is an
 * email address, and the SMS request. The SMS result arrives in mEventHandler, which is registered
 * only between onResume and onPause. On success it opens WristbandRegisterStep2Activity with the
 * area code and the phone number.
 */
package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Log in with a phone number (with its area code) or an email address; register by phone or by
 * email; reset the password by email; or go on without an account (tourist mode).
 */
public class WristbandLoginActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "WristbandLoginActivity";
    private static final boolean D = true;

    /**
     * Request code for the area code pick; it is checked in onActivityResult.
     */
    private static final int REQUEST_AREA = 0;
    // The keys WristbandAreaCodeActivity returns its pick under
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_CODE = "code";
    /**
     * Used until the user picks another area code; it is shown as "+86".
     */
    private static final String DEFAULT_AREA_CODE = "86";

    private TextView mtvAreaCode;
    private EditText metAccount;
    private EditText metPsw;
    private Toast mToast;

    private String mAreaCode = DEFAULT_AREA_CODE;
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_login);
        mtvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
        mtvAreaCode.setOnClickListener(this);
        mtvAreaCode.setText("+" + mAreaCode);
        metAccount = (EditText) findViewById(R.id.etAccount);
        metPsw = (EditText) findViewById(R.id.etPsw);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvEmailRegister).setOnClickListener(this);
        findViewById(R.id.tvForgetPsw).setOnClickListener(this);
        findViewById(R.id.tvTourist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAreaCode:
                startActivityForResult(new Intent(this, WristbandAreaCodeActivity.class), REQUEST_AREA);
                break;
            case R.id.tvLogin:
                login();
                break;
            case R.id.tvRegister:
                sendVerify();
                break;
            case R.id.tvEmailRegister:
                startActivity(new Intent(this, WristbandEmailRegisterStep1Activity.class));
                break;
            case R.id.tvForgetPsw:
                startActivity(new Intent(this, WristbandEmailFindPswStep1Activity.class));
                break;
            // Tourist mode is set before the home screen starts, without any account.
            case R.id.tvTourist:
                BmobControlManager.getInstance().setTouristMode(true);
                ((WristbandDemoApplication) getApplicationContext()).startHomeActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK) {
            // Only a RESULT_OK reply changes the code; a cancelled pick keeps the previous one.
            // The label then reads "+" code, a space and the area name.
            mAreaCode = data.getStringExtra(EXTRA_CODE);
            mtvAreaCode.setText("+" + mAreaCode + " " + data.getStringExtra(EXTRA_NAME));
        }
    }

    /**
     * An account with "@" is an email address; otherwise it is a phone number of the area code.
     */
    private void login() {
        String account = metAccount.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces are never sent or stored.
        final String psw = metPsw.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_account_should_not_null);
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            showToast(R.string.login_psw_should_not_null);
            return;
        }
        // An email address is sent as it is; anything else is combined with the current area code.
        String userName = InputStringCheckUtils.isEmail(account) ? account
                : BmobControlManager.getUserNameByCodeAndPhone(mAreaCode, account);
        // A false return means the request was not made because there is no network; that case
        // only shows the net error toast.
        boolean isNetConnected = BmobControlManager.getInstance().login(userName, psw, new Subscriber<MyUser>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The Throwable is wrapped in a BmobException to get the message that is shown.
                showToast(String.format(getString(R.string.login_error_info), new BmobException(e).getMessage()));
            }

            @Override
            public void onNext(MyUser user) {
                if (D) Log.i(TAG, "Login success, " + user.toString());
                // The password is stored only after the server accepts it.
                SPWristbandConfigInfo.setUserPsw(WristbandLoginActivity.this, psw);
                BmobControlManager.getInstance().saveUserInfo(user);
                ((WristbandDemoApplication) getApplicationContext()).startHomeActivity();
            }
        });
        if (!isNetConnected) {
            showToast(R.string.net_error);
        }
    }

    /**
     * Register by phone: sends the code, then WristbandRegisterStep2Activity checks it.
     */
    private void sendVerify() {
        // Kept in a field because mEventHandler needs it later, when the SMS result arrives.
        mPhoneNum = metAccount.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNum)) {
            showToast(R.string.login_phone_should_not_null);
            return;
        }
        // The result comes back asynchronously through mEventHandler, and only while the activity
        // is resumed.
        SMSSDK.getVerificationCode(mAreaCode, mPhoneNum, null);
    }

    private EventHandler mEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, final int result, final Object data) {
            // Events other than the code request are ignored.
            if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Intent intent = new Intent(WristbandLoginActivity.this, WristbandRegisterStep2Activity.class);
                        // mAreaCode is read when the result arrives, not when the code was
                        // requested.
                        intent.putExtra(WristbandRegisterStep2Activity.EXTRA_AREA_CODE, mAreaCode);
                        intent.putExtra(WristbandRegisterStep2Activity.EXTRA_PHONE_NUM, mPhoneNum);
                        startActivity(intent);
                    } else {
                        try {
                            // On failure, data is treated as a Throwable whose message is JSON,
                            // and its "detail" field is shown. If the cast or the parse fails, the
                            // error is logged and no toast appears.
                            showToast(new JSONObject(((Throwable) data).getMessage()).optString("detail"));
                        } catch (Exception e) {
                            Log.w(TAG, e);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so results that arrive while the screen is
        // paused are not handled.
        SMSSDK.registerEventHandler(mEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(mEventHandler);
    }

    /**
     * A single Toast is reused, so quick successive messages replace each other instead of
     * queueing.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    private void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragged) {
        return false;
    }
}

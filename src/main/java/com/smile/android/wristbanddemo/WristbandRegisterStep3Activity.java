/*
 * Third registration step: the user sets a password for an account named from the area code and
 * phone number passed in by step 2. registerNext checks both password fields and asks
 * BmobControlManager to register. On success, the register subscriber calls login with the same
 * name and password. A successful login stores the password, saves the user info, binds the phone
 * number and opens the home screen. One progress dialog covers both calls. It is shown before
 * registering and stays up through login. It closes on an error, on login success, on a false
 * return from either call, or after the 30-second timeout.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import rx.Subscriber;

/**
 * 手环注册的流程的第三步骤
 */
public class WristbandRegisterStep3Activity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = WristbandRegisterStep3Activity.class.getSimpleName();
    private static final boolean D = true;
    
    // View
    private TextView tvRegisterStep3Title;
    private ImageView mivBack;
    private ImageView mivClearPsw;
    private ImageView mivClearPswRepeat;
    private EditText metPsw;
    private EditText metPswRepeat;
    private TextView mtvNext;
    private Toast mToast;
    
    private Context mContext;
    
    /**
     * Same key strings as step 2's constants, which step 2 uses when starting this screen.
     */
    public static final String EXTRA_AREA_CODE = "AREA_CODE";
    public static final String EXTRA_PHONE_NUM = "PHONE_NUM";
    String mAreaCode;
    String mPhoneNum;
    
    private static final String DEFAULT_COUNTRY_ID = "42";
    private static final int REQUEST_AREA = 0;
    
    private ProgressDialog mProgressDialog = null;
    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Shows a toast and closes the dialog 30 seconds after showProgressBar, unless
     * cancelProgressBar removed it first.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);
            cancelProgressBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_register_step_3);
        mContext = this;
        
        // The intent must carry a bundle, since getExtras is used without a null check.
        Bundle bundle = getIntent().getExtras();
        mAreaCode = bundle.getString(EXTRA_AREA_CODE);
        mPhoneNum = bundle.getString(EXTRA_PHONE_NUM);
        
        setUI();
        initValue();
        
    }
    
    private void setUI() {
        tvRegisterStep3Title = (TextView) findViewById(R.id.tvRegisterStep3Title);
        tvRegisterStep3Title.setOnClickListener(this);
        
        mivClearPsw = (ImageView)findViewById(R.id.ivClearPsw);
        mivClearPsw.setOnClickListener(this);
        
        mivClearPswRepeat = (ImageView)findViewById(R.id.ivClearPswRepeat);
        mivClearPswRepeat.setOnClickListener(this);
        
        mtvNext = (TextView)findViewById(R.id.tvNext);
        mtvNext.setOnClickListener(this);
        
        mivBack = (ImageView)findViewById(R.id.ivBack);
        mivBack.setOnClickListener(this);
        
        metPsw = (EditText)findViewById(R.id.etPsw);
        metPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so spaces alone still hide the clear icon.
                String text = editable.toString().trim();
                if (text == null || text.length() == 0) {
                    mivClearPsw.setVisibility(View.INVISIBLE);
                } else {
                    mivClearPsw.setVisibility(View.VISIBLE);
                }
                
            }
        });
        metPswRepeat = (EditText)findViewById(R.id.etPswRepeat);
        metPswRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule for the repeat field and its own clear icon.
                String text = editable.toString().trim();
                if (text == null || text.length() == 0) {
                    mivClearPswRepeat.setVisibility(View.INVISIBLE);
                } else {
                    mivClearPswRepeat.setVisibility(View.VISIBLE);
                }
                
            }
        });
    }
    
    private void initValue() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
            
            case R.id.ivClearPsw: {
                metPsw.setText("");
                mivClearPsw.setVisibility(View.INVISIBLE);
                break;
            }
            
            case R.id.ivClearPswRepeat: {
                metPswRepeat.setText("");
                mivClearPswRepeat.setVisibility(View.INVISIBLE);
                break;
            }
            
            case R.id.tvNext: {
                registerNext();
                break;
            }
            
            case R.id.tvRegisterStep3Title: {
                // Moves focus to the title, away from the password fields.
                tvRegisterStep3Title.setFocusable(true);
                tvRegisterStep3Title.requestFocus();
                break;
            }

        }
    }
    
    private void registerNext() {
        String psw = metPsw.getText().toString().trim();
        String pswRepeat = metPswRepeat.getText().toString().trim();
        
        // The checks run in order and stop at the first failure: both fields filled, psw valid for
        // InputStringCheckUtils, then the two equal. Only psw is checked for validity; a differing
        // repeat fails the equality check anyway.
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswRepeat)) {
            showToast(R.string.login_psw_should_not_null);
            return;
        }
        
        if (!InputStringCheckUtils.isValidPsw(psw)) {
            showToast(R.string.psw_length_not_right);
            return;
        }
        if (!psw.equals(pswRepeat)) {
            showToast(R.string.psw_not_same);
            return;
        }
        
        // Account name built by BmobControlManager from the area code and phone number; login
        // reuses it after registering.
        final String userName = BmobControlManager.getUserNameByCodeAndPhone(mAreaCode, mPhoneNum);
        
        showProgressBar(R.string.progress_register);
        // The boolean return is treated as a network flag; the outcome itself comes to the
        // subscriber.
        boolean isNetConnected = BmobControlManager.getInstance().register(userName, psw, new Subscriber<MyUser>() {
            
            @Override
            public void onError(Throwable e) {
                // A register error closes the dialog and shows the message of a BmobException
                // wrapping the error.
                cancelProgressBar();
                showToast(String.format(getString(R.string.register_error_info), new BmobException(e).getMessage()));
            }
            
            // On success the dialog stays up and login continues with the same name and password.
            @Override
            public void onNext(MyUser object) {
                // 开始自动登录
                login(userName, psw);
            }
            
            @Override
            public void onCompleted() {
                
            }
            
        });
        
        // False is taken as no network, so the dialog closes right away instead of staying until
        // the timeout.
        if (!isNetConnected) {
            cancelProgressBar();
        }
        
    }
    
    /**
     * 根据注册信息登录
     * 
     * @param username 用户名
     * @param password 密码
     */
    private void login(final String username, final String password){
        // Called only from the register subscriber's onNext; it reports through its own
        // subscriber.
        boolean isNetConnected = BmobControlManager.getInstance().login(username, password, new Subscriber<MyUser>(){
            
            @Override
            public void onCompleted() {
                
            }
            
            @Override
            public void onError(Throwable e) {
                cancelProgressBar();
                showToast(String.format(getString(R.string.login_error_info), new BmobException(e).getMessage()));
            }
            
            @Override
            public void onNext(MyUser user) {
                // Only login success closes the dialog that registerNext opened.
                cancelProgressBar();
                showToast(R.string.register_success);
                
                if (D) Log.i(TAG, "Login success, " + user.toString());
                
                // 保存密码
                SPWristbandConfigInfo.setUserPsw(mContext, password);
                
                registerSuccessProcedure(user);
            }
        });

        if (!isNetConnected) {
            cancelProgressBar();
        }
    }
    
    /**
     * 注册成功之后的流程
     * 
     * @param object 登录后的用户
     */
    private void registerSuccessProcedure(MyUser object) {
        // The follow-up work runs in order: store the user, bind the phone number by account name,
        // then open the home screen. getApplicationContext must be a WristbandDemoApplication for
        // the cast to succeed.
        if (D) Log.d(TAG, "Register success: " + object.getObjectId());

        // 保存用户账户信息
        BmobControlManager.getInstance().saveUserInfo(object);

        // 绑定手机号码
        BmobControlManager.getInstance().bindPhoneNum(object.getUsername());

        // 跳转到首页
        ((WristbandDemoApplication) getApplicationContext()).startHomeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Same 10-character id build as in step 2. For example, "ABCDEFGHIJKL" has 12 bytes (65 to
     * 76), so only the first 10 digits are kept: "6666677777".
     */
    private String getWristbandIdFromString(String deviceName) {
        StringBuilder sb = new StringBuilder(10);
        byte[] rawDevice = deviceName.getBytes();

        String temp = byte2intString(rawDevice);
        if (rawDevice.length < 10) {
            sb.append(temp);
            for (int i = 0; i < 10 - rawDevice.length; ++i) {
                sb.append("0");
            }
        } else {
            // 只取前10位
            sb.append(temp.substring(0, 10));

        }

        return sb.toString();
    }
    
    /**
     * Takes the first decimal digit of each unsigned byte, so 255 gives "2" and 48 gives "4". The
     * output length equals the input length.
     */
    public static String byte2intString(byte[] bs) {
        StringBuilder sb = new StringBuilder(bs.length);
        for (int i = 0; i < bs.length; ++i) {
            sb.append(String.valueOf(bs[i] & 0xFF).substring(0, 1));
        }
        return sb.toString();
    }
    
    /**
     * 显示进度条
     * 
     * @param resId 文字的资源ID
     */
    private void showProgressBar(int resId) {

        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        // Not cancelable, so the back key cannot close it while a call is in flight.
        mProgressDialog.setCancelable(false);
        
        // 设置进度对话框的超时操作
        int timeout = 30000;
        // Each call posts another timeout; cancelProgressBar removes every one of them.
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, timeout);
    }
    
    /**
     * 显示进度条
     * 
     * @param text 文字的内容
     */
    private void showProgressBar(String text) {
        mProgressDialog = ProgressDialog.show(this, null, text, true);
        mProgressDialog.setCancelable(false);
        // 设置进度对话框的超时操作
        int timeout = 30000;
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, timeout);
    }
    
    /**
     * 取消进度条的显示
     */
    private void cancelProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
        // Always removed, even with no dialog, so a stale timeout cannot show a toast later.
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }
    
    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragged) {
        return false;
    }
    
    private void showToast(String text) {
        // One Toast is reused, so a new message replaces the current one instead of queuing.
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

}

/*
 * Second registration step: the user enters the SMS verification code for the area code and phone
 * number passed in the launching intent, and may ask for a new code once a 60-second countdown has
 * run out. Taps call SMSSDK to request or submit a code. SMSSDK answers through eventHandler,
 * which is registered in onResume, and afterGet and afterSubmit turn each answer into a message
 * for mHandler through SendMessage. mHandler runs on the main thread: it closes any progress
 * dialog, updates the countdown label or shows errors, and after a successful submit opens step 3
 * with the same area code and number. The counter mSendCodeTime is shared by a Timer thread, the
 * click handler and mHandler.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WristbandRegisterStep2Activity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = WristbandRegisterStep2Activity.class.getSimpleName();
    private static final boolean D = true;
    
    // View
    private TextView tvRegisterStep2Title;
    private ImageView mivBack;
    private EditText metVerify;
    private ImageView mivClearVerify;
    private TextView mtvNext;
    private Toast mToast;
    private TextView mtvVerifyToast;
    private TextView mtvTelNum;
    
    /**
     * Intent extra keys. Step 3 declares the same string values, so the extras forwarded from
     * mHandler are found there.
     */
    public static final String EXTRA_AREA_CODE = "AREA_CODE";
    public static final String EXTRA_PHONE_NUM = "PHONE_NUM";
    String mAreaCode;
    String mPhoneNum;
    
    /**
     * Message codes for mHandler. NET_ERROR, GET_ERROR, MSG_GET_CODE, MSG_REGISTER_NEXT,
     * GET_CODE_AGAIN and AFTER_SECOND share one switch, so their values must stay distinct.
     */
    private final int NET_ERROR = 0;
    private static final int GET_CODE_AGAIN = 5;
    
    
    private static final int AFTER_SECOND = 6;
    private final int GET_ERROR = 1;
    
    /**
     * Seconds left before a new code may be requested. showTime sets it to 60 and the Timer thread
     * lowers it once a second, while onClick and mHandler read it on the main thread, hence
     * volatile. Zero or below allows a resend.
     */
    private volatile int mSendCodeTime;
    /**
     * Timer of the latest countdown, kept so onDestroy can stop it; showTime replaces it on each
     * restart.
     */
    private Timer mTimer;
    
    public static final int MSG_GET_CODE = 2;
    public static final int MSG_REGISTER_NEXT = 3;
    
    private ProgressDialog mProgressDialog = null;
    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Fires 30 seconds after showProgressBar unless cancelProgressBar removed it first.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);
            cancelProgressBar();
        }
    };
    
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_register_step_2);
        
        mContext = this;
        
        // getExtras is used without a null check, so the launching intent must carry a bundle
        // holding both extras.
        Bundle bundle = getIntent().getExtras();
        mAreaCode = bundle.getString(EXTRA_AREA_CODE);
        mPhoneNum = bundle.getString(EXTRA_PHONE_NUM);
        
        setUI();
        // Runs after the views are bound. Right after this, onCreate starts the countdown through
        // MSG_GET_CODE without requesting a code.
        initValue();
        
        // 开始重新发送验证码的倒计时
        SendMessage(MSG_GET_CODE, null, -1, -1);
        
    }

    private void initValue() {
        mtvTelNum.setText(mAreaCode + " " + mPhoneNum);
    }

    private void setUI() {
        tvRegisterStep2Title = (TextView) findViewById(R.id.tvRegisterStep2Title);
        tvRegisterStep2Title.setOnClickListener(this);
        
        mivClearVerify = (ImageView)findViewById(R.id.ivClearVerify);
        mivClearVerify.setOnClickListener(this);
        
        mtvNext = (TextView)findViewById(R.id.tvNext);
        mtvNext.setOnClickListener(this);
        
        mivBack = (ImageView)findViewById(R.id.ivBack);
        mivBack.setOnClickListener(this);
        
        metVerify = (EditText)findViewById(R.id.etVerify);
        metVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so text made only of spaces still hides the clear icon.
                String text = editable.toString().trim();
                if (text == null || text.length() == 0) {
                    mivClearVerify.setVisibility(View.INVISIBLE);
                } else {
                    mivClearVerify.setVisibility(View.VISIBLE);
                }
                
            }
        });
        
        mtvTelNum = (TextView)findViewById(R.id.tvTelNum);
        
        mtvVerifyToast = (TextView)findViewById(R.id.tvVerifyToast);
        mtvVerifyToast.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
            
            case R.id.ivClearVerify: {
                metVerify.setText("");
                mivClearVerify.setVisibility(View.INVISIBLE);
                break;
            }
            
            case R.id.tvNext: {
                // Only emptiness is checked here. Whether the code is right is decided by SMSSDK,
                // and its answer arrives later in afterSubmit.
                String verify = metVerify.getText().toString().trim();
                if (TextUtils.isEmpty(verify)) {
                    showToast(R.string.register_step2_verify_should_not_null);
                    
                } else {
                    // 校验验证码是否正确
                    verifyCode(mPhoneNum, mAreaCode, verify);
                    
                }
                break;
            }
            
            case R.id.tvRegisterStep2Title: {
                // Moves focus onto the title, taking it away from the code field.
                tvRegisterStep2Title.setFocusable(true);
                tvRegisterStep2Title.requestFocus();
                break;
            }
            
            case R.id.tvVerifyToast: {
                // Taps are ignored while the countdown runs. Once it has reached zero or below, a
                // fresh code is requested.
                if (mSendCodeTime > 0) {
                    // 还在等待时间
                    return;
                } else {
                    // 重新发送验证码
                    sendVerify(mPhoneNum, mAreaCode);
                }
                break;
            }

        }
    }
    
    private void sendVerify(String phone, String areaCode) {
        // The dialog stays up until mHandler handles its next message, which closes it, or until
        // the 30-second timeout. The answer comes back through eventHandler as
        // EVENT_GET_VERIFICATION_CODE.
        showProgressBar(R.string.progress_send_code);
        // 发送验证码
        SMSSDK.getVerificationCode(areaCode, phone.trim(), null);
    }
    
    /**
     * 校验验证码
     * 
     * @param phone 电话号码
     * @param areaCode 区号
     * @param verifyCode 验证码
     */
    private void verifyCode(String phone, String areaCode, String verifyCode) {
        // 提交验证码是否正确
        SMSSDK.submitVerificationCode(areaCode, phone, verifyCode);
    }

    // 获取事件回调
    EventHandler eventHandler = new EventHandler() {
        
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Routes SMSSDK answers by event type and ignores other events. The handlers only post
            // messages, so all UI work happens later in mHandler.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 提交验证码
                afterSubmit(result, data);
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码事件
                afterGet(result, data);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, so answers reach this screen again after coming back from
        // step 3, which unregisters it before leaving.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from SMSSDK and cancels the countdown, so neither posts to mHandler once the
        // activity is gone.
        SMSSDK.unregisterEventHandler(eventHandler);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
    
    /**
     * Builds a 10-character id from deviceName: one digit per byte from byte2intString, padded
     * with "0" when shorter and cut to the first 10 when longer. For example, "AB" gives bytes 65
     * and 66, digits "66" and result "6600000000". The bytes use the platform default charset.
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
     * Maps each byte, read as unsigned 0..255, to the first decimal digit of its value, so the
     * output has one character per byte. For example, 200 gives "2" and 7 gives "7".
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

        // Not cancelable, so the back key cannot close it; only cancelProgressBar or the timeout
        // does.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        mProgressDialog.setCancelable(false);
        
        // 设置进度对话框的超时操作
        int timeout = 30000;
        // A second call before a cancel posts another timeout; removeCallbacks in
        // cancelProgressBar drops every pending post of the task.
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
        // Runs even when no dialog exists, so a pending timeout cannot fire after a normal close.
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (D) Log.i(TAG, "handleMessage, msg.what: " + msg.what);
            
            // Every message closes the progress dialog, including each once-a-second countdown
            // tick. The resend dialog therefore disappears on the first tick or on an error.
            cancelProgressBar();
            
            switch (msg.what) {
                case NET_ERROR:
                    ToastUtils.getInstance().showToast(R.string.net_error);
                    break;
                case GET_ERROR:
                    // afterSubmit and afterGet put the error text in obj; an empty text shows
                    // nothing.
                    String result = (String)msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        ToastUtils.getInstance().showToast(result);
                    }
                    break;
                    
                case GET_CODE_AGAIN:
                    mtvVerifyToast.setText(R.string.register_step2_code_toast_angain);
                    break;
                    
                case MSG_GET_CODE:
                    showTime();
                    break;
                    
                case AFTER_SECOND: {
                    String formatStr = mContext.getResources().getString(R.string.register_step2_code_toast);
                    // The counter is read when the message is handled, so it may already include a
                    // decrement the timer made after posting.
                    mtvVerifyToast.setText(String.format(formatStr, mSendCodeTime));
                    break;
                }
                
                case MSG_REGISTER_NEXT: 
                    // Zero makes the next timer tick stop the countdown and post GET_CODE_AGAIN,
                    // and lets a resend tap work if the user comes back.
                    mSendCodeTime = 0;
                    
                    Intent intent = new Intent(mContext, WristbandRegisterStep3Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(WristbandRegisterStep2Activity.EXTRA_AREA_CODE, mAreaCode);
                    bundle.putString(WristbandRegisterStep2Activity.EXTRA_PHONE_NUM, mPhoneNum);
                    intent.putExtras(bundle);
                    
                    // 卸载事件回调
                    SMSSDK.unregisterEventHandler(eventHandler);
                    
                    startActivity(intent);
                    
                    break;
                    
            }
        }
    };
    
    /**
     * 时间计时器
     */
    private void showTime() {

        // Ticks start at once and repeat every 1000 ms. Ticks that see 60 down to 1 post
        // AFTER_SECOND. The tick that sees 0 cancels this timer, posts GET_CODE_AGAIN and then
        // leaves the counter at -1. The whole countdown takes about 60 seconds.
        mSendCodeTime = 60;
        Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mSendCodeTime <= 0) {
                    timer.cancel();
                    SendMessage(GET_CODE_AGAIN, null, -1, -1);
                } else {
                    SendMessage(AFTER_SECOND, null, -1,-1);
                }
                --mSendCodeTime;
            }

        }, 0, 1000);
    }
    
    /**
     * 提交验证码的回调
     * 
     * @param result 结果码
     * @param data 回调数据 
     */
    private void afterSubmit(int result, Object data) {
        if (D) Log.i(TAG, "afterSubmit, result: " + result + ", data: " + data.toString());
        
        // A correct code goes straight to step 3 through MSG_REGISTER_NEXT.
        if (result == SMSSDK.RESULT_COMPLETE) {
            SendMessage(MSG_REGISTER_NEXT, null, -1, -1);
            
        } else {
            // On failure, data is treated as a Throwable whose message is JSON with "detail" and
            // "status", and detail becomes the toast text. If the cast or the JSON parse throws,
            // the catch shows "Error code: 0", since status is set only after parsing succeeds.
            int status = 0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail"); // 错误描述
                status = object.optInt("status"); // 错误代码
                SendMessage(GET_ERROR, des, -1, -1); // 错误代码对应的描述信息可以当做Toast显示
            } catch (Exception e) {
                Log.w(TAG, e);
                SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
            }
        }
    }
    
    /**
     * 获取验证码的回调
     * 
     * @param result 结果码
     * @param data 回调数据
     */
    private void afterGet(int result, Object data) {
        if (D) Log.i(TAG, "afterGet, result: " + result + ", data: " + data.toString());
        
        if (result == SMSSDK.RESULT_COMPLETE) {
            // A code was sent, so the 60-second countdown restarts. Failures are handled exactly
            // as in afterSubmit.
            SendMessage(MSG_GET_CODE, null, -1, -1);
        } else {
            int status = 0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail"); // 错误描述
                status = object.optInt("status"); // 错误代码
                SendMessage(GET_ERROR, des, -1, -1); // 错误代码对应的描述信息可以当做Toast显示
            } catch (Exception e) {
                Log.w(TAG, e);
                SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
            }
        }
    }
    
    /**
     * 发送消息给handler，参数为-1或null时不设置
     * 
     * @param what 消息类型
     * @param object 消息对象
     * @param arg1 参数1
     * @param arg2 参数2
     */
    private void SendMessage(int what, Object object, int arg1, int arg2) {
        // -1 and null mean "leave unset". An arg of -1 therefore cannot be sent and stays at the 0
        // of a fresh Message.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (object != null) {
                msg.obj = object;
            }

            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }
    
    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragged) {
        return false;
    }
    
    private void showToast(String text) {
        // One Toast is reused, so a new message replaces the text on screen instead of queuing
        // behind the last one.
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
    
    private void registerNext() {
        
    }

}

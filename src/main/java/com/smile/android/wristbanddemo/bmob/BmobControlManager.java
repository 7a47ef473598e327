package com.smile.android.wristbanddemo.bmob;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.BuildConfig;
import com.smile.android.wristbanddemo.WristbandDemoApplication;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.ActivityUtils;
import com.smile.android.wristbanddemo.utility.AppConfiltAlertDialog;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import java.util.List;

import rx.Subscriber;

/**
 * The cloud account: log in, register, tourist mode, and the login listen that notices when the
 * account was logged in elsewhere (isLogOff).
 */
public class BmobControlManager {
    private static final String TAG = "BmobControlManager";
    private static final boolean D = true;

    /** How often the login listen checks that this phone's session is still the account's. */
    public static final long LOGIN_LISTEN_PERIOD = 30000;

    private static BmobControlManager mInstance;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoginListening = false;

    /** Set when the account was logged in elsewhere; the log-off runs when the app is in front. */
    public boolean isLogOff = false;

    public static void initial(Context context) {
        mInstance = new BmobControlManager();
        mInstance.mContext = context;
    }

    public static BmobControlManager getInstance() {
        return mInstance;
    }

    public static boolean checkAPKWorkType() {
        return BuildConfig.APP_INTERNET_WORK_TYPE;
    }

    public static String getUserNameByCodeAndPhone(String areaCode, String phoneNum) {
        return areaCode + phoneNum;
    }

    public boolean checkTouristMode() {
        return SPWristbandConfigInfo.getTouristMode(mContext);
    }

    public void setTouristMode(boolean touristMode) {
        SPWristbandConfigInfo.setTouristMode(mContext, touristMode);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logs in with a user name (area code and phone number) or an email address.
     *
     * @return false without a network; otherwise the result reaches the subscriber
     */
    public boolean login(String userName, String psw, Subscriber<MyUser> subscriber) {
        if (!isNetworkConnected()) {
            if (D) Log.w(TAG, "login, no network");
            return false;
        }
        MyUser user = new MyUser();
        user.setUsername(userName);
        user.setPassword(psw);
        final SaveListener<MyUser> reporter = report(subscriber);
        user.login(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                if (e == null) {
                    // After a log-in, the history of the account is downloaded from the cloud.
                    BmobDataSyncManager.syncDataFromServerV2(mContext, new BmobDataSyncManager.SyncListen() {
                        @Override
                        public void onSyncDone(BmobException e) {
                            if (D) Log.d(TAG, "syncDataFromServerV2 done, e: " + e);
                        }
                    });
                }
                reporter.done(user, e);
            }
        });
        return true;
    }

    /**
     * Registers a user name (area code and phone number); it does not log in.
     *
     * @return false without a network; otherwise the result reaches the subscriber
     */
    public boolean register(String userName, String psw, Subscriber<MyUser> subscriber) {
        return signUp(userName, null, psw, subscriber);
    }

    /**
     * Registers an email address, which is also the user name; it does not log in.
     *
     * @return false without a network; otherwise the result reaches the subscriber
     */
    public boolean registerByEmail(String email, String psw, Subscriber<MyUser> subscriber) {
        return signUp(email, email, psw, subscriber);
    }

    private boolean signUp(String userName, String email, String psw, Subscriber<MyUser> subscriber) {
        if (!isNetworkConnected()) {
            if (D) Log.w(TAG, "signUp, no network");
            return false;
        }
        MyUser user = new MyUser();
        user.setUsername(userName);
        user.setEmail(email);
        user.setPassword(psw);
        user.signUp(report(subscriber));
        return true;
    }

    private static SaveListener<MyUser> report(final Subscriber<MyUser> subscriber) {
        return new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                if (e == null) {
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(e);
                }
            }
        };
    }

    /**
     * Keeps the logged-in user name as the user id of the exercises; a log-in ends the tourist mode.
     */
    public void saveUserInfo(MyUser user) {
        if (D) Log.d(TAG, "saveUserInfo, " + user.getUsername());
        SPWristbandConfigInfo.setUserId(mContext, user.getUsername());
        setTouristMode(false);
    }

    /**
     * Binds the phone number to the current account.
     */
    public void bindPhoneNum(String phoneNum) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        user.setMobilePhoneNumber(phoneNum);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (D) Log.d(TAG, "bindPhoneNum, " + (e == null ? "ok" : e.getMessage()));
            }
        });
    }

    /**
     * Updates the current user: the update fails when the account was logged in elsewhere.
     */
    public void checkUserValidByUpdate(UpdateListener listener) {
        BmobUser.getCurrentUser(MyUser.class).update(listener);
    }

    /**
     * Checks every LOGIN_LISTEN_PERIOD that the account was not logged in elsewhere; when it was,
     * sets isLogOff and runs the log-off at once if the app is in front.
     */
    public void startLoginListen() {
        if (mLoginListening) {
            return;
        }
        if (D) Log.d(TAG, "startLoginListen");
        mLoginListening = true;
        mHandler.postDelayed(mLoginListenTask, LOGIN_LISTEN_PERIOD);
    }

    public void stopLoginListen() {
        mLoginListening = false;
        mHandler.removeCallbacks(mLoginListenTask);
    }

    private Runnable mLoginListenTask = new Runnable() {
        @Override
        public void run() {
            if (BmobUser.getCurrentUser() == null) {
                stopLoginListen();
                return;
            }
            checkUserValidByUpdate(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        mHandler.postDelayed(mLoginListenTask, LOGIN_LISTEN_PERIOD);
                    } else {
                        if (D) Log.w(TAG, "login listen, logged in elsewhere: " + e.getMessage());
                        stopLoginListen();
                        isLogOff = true;
                        if (WristbandDemoApplication.isInForeground()) {
                            runOnUiThreadWithLoginOffProcess();
                        }
                    }
                }
            });
        }
    };

    /**
     * Shows AppConfiltAlertDialog over the screen in front; its button logs off and opens the login
     * screen.
     */
    public void runOnUiThreadWithLoginOffProcess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Activity> list = ActivityUtils.getInstance().getAliveActivity();
                if (list.isEmpty()) {
                    return;
                }
                final Activity activity = list.get(list.size() - 1);
                final AppConfiltAlertDialog appConfiltAlertDialog = new AppConfiltAlertDialog(activity);
                appConfiltAlertDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appConfiltAlertDialog.dissmiss();
                        LoginManagerUtils.doLoginOffPregressDifferent(activity);
                        ((WristbandDemoApplication) activity.getApplication()).startLoginActivity();
                    }
                });
            }
        });
    }
}

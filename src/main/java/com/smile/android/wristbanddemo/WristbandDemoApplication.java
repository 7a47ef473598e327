/*
 * Initializes the app-wide managers and SDKs once per process, creates the image, log and file
 * cache folders, and tracks whether any activity of the app is visible. The foreground state comes
 * from a count of started activities kept by the lifecycle callbacks. When the count rises from
 * zero or falls to zero, a task on the single sync thread turns the wristband's data sync on or
 * off, but only if the wristband manager is ready and connected. The two navigation helpers empty
 * the live activity list, then start the home or login screen as a new task.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.bmob.v3.Bmob;

import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;
import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.backgroundscan.BackgroundSync;
import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.hrp.HrpCalculation;
import com.smile.android.wristbanddemo.utility.ActivityUtils;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.LoginDebugManager;
import com.smile.android.wristbanddemo.utility.MyNotificationManager;
import com.smile.android.wristbanddemo.utility.OtaAutoStartManager;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.UtilLocation;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WristbandDemoApplication extends Application {
    private static final String TAG = "WristbandDemoApplication";
    /**
     * Gates the debug and info log calls; the error log in the foreground sync task is not gated.
     */
    private static final boolean D = true;
    private static WristbandDemoApplication sInstance;
    /**
     * Static so other code can read it without a context; it stays false until the first activity
     * starts.
     */
    private static boolean isInForeground;
    /**
     * Number of started but not yet stopped activities. A switch between activities keeps it at 1
     * or more, so only leaving the whole app brings it to 0.
     */
    public int count = 0;
    // Runs the foreground and background sync switches one after the other, in the order the app
    // changed.
    private final ExecutorService mDataSyncExecutor = Executors.newSingleThreadExecutor();

    public static boolean isInForeground() {
        return isInForeground;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static WristbandDemoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers below are initialized.
        sInstance = this;
        GlobalGatt.initial(this);
        GlobalGreenDAO.initial(this);
        ProgressDialogUtils.initial();
        WristbandManager.initial(this);
        BackgroundScanAutoConnected.initial(this);
        BackgroundSync.initial(this);
        FunctionModuleAnalysis.initial(this);
        HrpCalculation.initial(this);
        UtilLocation.initial(this);
        MobSDK.init(this, ConstantParam.APPKEY, ConstantParam.APPSECRET);
        // The OTA auto-start manager is initialized only when this check returns true; the other
        // managers are always initialized.
        if(BmobControlManager.checkAPKWorkType()) {
            OtaAutoStartManager.initial(this);
        }
        LoginDebugManager.initial(this);
        BmobControlManager.initial(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        MyNotificationManager.initial(this);
        ToastUtils.initial(this);
        SDKInitializer.initialize(this);
        // Each cache folder is created with any missing parents; the result of mkdirs is not
        // checked.
        File imageCacheDir = new File(ConstantParam.IMAGE_SAVE_CACHE);
        if(!imageCacheDir.exists()) imageCacheDir.mkdirs();
        File logCacheDir = new File(ConstantParam.LOG_SAVE_CACHE);
        if(!logCacheDir.exists()) logCacheDir.mkdirs();
        File fileCacheDir = new File(ConstantParam.FILE_SAVE_CACHE);
        if(!fileCacheDir.exists()) fileCacheDir.mkdirs();

        // The callbacks are registered on the main thread, so count and isInForeground are changed
        // only from there.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // app 从后台唤醒，进入前台
                if (count == 0) {
                    if(D) Log.d(TAG, "app is in foreground");
                    isInForeground = true;
                    // Readiness is checked here on the main thread, but the connection is checked
                    // again later on the sync thread when the task runs.
                    if(WristbandManager.getInstance().isReady()) {
                        // The connection check and sync call run on the sync thread, so this
                        // main-thread callback returns without waiting for them.
                        mDataSyncExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if(WristbandManager.getInstance().isConnect()) {
                                    Log.e(TAG, "WristbandManager.getInstance().isConnect() = " + WristbandManager.getInstance().isConnect());
                                    WristbandManager.getInstance().SetDataSync(true);
                                }
                            }
                        });
                    }
                    // A pending log-off is handled each time the app returns to the foreground.
                    if(BmobControlManager.getInstance().isLogOff) {
                        if(D) Log.d(TAG, "BmobControlManager: log off");
                        BmobControlManager.getInstance().runOnUiThreadWithLoginOffProcess();
                    }
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before the test, so the step from 1 to 0 marks the switch to the
                // background.
                count--;
                // app 从前台切换到后台
                if (count == 0) {
                    if(D) Log.d(TAG, "app is in background");
                    isInForeground = false;
                    // Queued on the same single thread as the foreground task, so a quick
                    // background and foreground switch runs the two sync changes in that order.
                    if(WristbandManager.getInstance().isReady()) {
                        mDataSyncExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if(WristbandManager.getInstance().isConnect()) {
                                    WristbandManager.getInstance().SetDataSync(false);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }});
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    /**
     * Finishes every live activity except the last one in the list, then finishes that one and
     * starts the main screen. Example: with three entries, indexes 0 and 1 are finished in the
     * loop and index 2 after it. If the list is empty, nothing is started.
     */
    public void startHomeActivity() {
        Activity homeActivity = null;
        List<Activity> list = ActivityUtils.getInstance().getAliveActivity();
        if(D) Log.d(TAG, "startHomeActivity,list.size() = " + list.size());
        for (int i = 0; i < list.size(); i++) {
            Activity activity = list.get(i);
            if(i == (list.size() - 1)) {
                homeActivity = activity;
            } else {
                activity.finish();
            }
        }
        if(homeActivity != null) {
            homeActivity.finish();
            Intent it = new Intent(this, WristbandMainActivity.class);
            // NEW_TASK is required because the intent is started from the application context, not
            // from an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        }
    }

    /**
     * Works like startHomeActivity but opens the login screen; with an empty list it starts
     * nothing.
     */
    public void startLoginActivity() {
        List<Activity> list = ActivityUtils.getInstance().getAliveActivity();
        Activity loginActivity = null;
        for (int i = 0; i < list.size(); i++) {
            Activity activity = list.get(i);
            if(D) Log.i("11111111", "activity: " + activity.getLocalClassName() + ", i: " + i);
            if(i == (list.size() - 1)) {
                loginActivity = activity;
            } else {
                activity.finish();
            }
        }
        if(loginActivity != null) {
            loginActivity.finish();
            Intent it = new Intent(this, WristbandLoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

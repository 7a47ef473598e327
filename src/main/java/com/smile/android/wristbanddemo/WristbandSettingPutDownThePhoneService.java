/*
 * Watches screen on/off events and, while the screen stays on for the configured number of
 * minutes, sends escalating put-down-the-phone instructions to the wristband: level 1, then 2,
 * then 3 repeating. Screen callbacks from UtilScreenOn drive a chain of delayed tasks on one
 * Handler, and the four running flags mirror which task is posted so none is queued twice. Screen
 * off posts a one-minute task that clears every timer, so the next screen-on restarts at level 1;
 * turning the screen on within that minute cancels it and the chain carries on. If the switch in
 * SPWristbandConfigInfo is off, either callback stops the service.
 */
package com.smile.android.wristbanddemo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilScreenOn;
import com.smile.android.wristbanddemo.utility.WristbandManager;

/**
 * 手环设置-放下手机功能
 * 亮屏时间超过设定间隔时，通知手环提醒用户放下手机
 */
public class WristbandSettingPutDownThePhoneService extends Service implements UtilScreenOn.ScreenStateListener {

    private static final String TAG = "WristbandSettingPutDownThePhoneService";
    private static final boolean D = true;

    private WristbandManager mWristbandManager;
    /**
     * Held in milliseconds: the stored minutes times 60 * 1000, so a setting of 30 gives
     * 1,800,000.
     */
    private int putDownThePhoneInterval;

    /**
     * 长灭屏
     */
    final private int SCREEN_OFF_TASK_ID = 0;
    /**
     * 第一次长亮屏
     */
    final private int FIRST_SCREEN_ON_TASK_ID = 1;
    /**
     * 第二次长亮屏
     */
    final private int SECOND_SCREEN_ON_TASK_ID = 2;
    /**
     * 第三次长亮屏
     */
    final private int THIRD_SCREEN_ON_TASK_ID = 3;

    /**
     * Each flag is true while its Runnable is posted on mScreenHandler; startTimer checks it and
     * stopTimer clears all of them.
     */
    private boolean isFirstScreenOnTaskRunning = false;
    private boolean isSecondScreenOnTaskRunning = false;
    private boolean isThirdScreenOnTaskRunning = false;
    private boolean isScreenOffTaskRunning = false;

    public WristbandSettingPutDownThePhoneService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");

        init();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        // With the screen on, a chain is started only if none is pending; a pending chain is kept
        // unless the stored interval changed.
        if (UtilScreenOn.getInstance(this).isScreenOn()) {
            if (!isFirstScreenOnTaskRunning && !isSecondScreenOnTaskRunning && !isThirdScreenOnTaskRunning) {
                startTimer(FIRST_SCREEN_ON_TASK_ID);
            } else {
                // The setting is converted the same way before comparing; on a difference every
                // task is cancelled and level 1 restarts with the new delay.
                if (putDownThePhoneInterval != (SPWristbandConfigInfo.getPutDownThePhoneInterval(this) * 60 * 1000)) {
                    stopTimer();
                    putDownThePhoneInterval = SPWristbandConfigInfo.getPutDownThePhoneInterval(this) * 60 * 1000;
                    startTimer(FIRST_SCREEN_ON_TASK_ID);
                }
            }
        } else {
            stopTimer();
        }

        // START_STICKY lets the system recreate the service after it is killed, and each start
        // re-evaluates the screen state.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");

        super.onDestroy();

        // Removes the listener and all pending tasks, so no Runnable fires after the service is
        // gone.
        close();
    }

    public void init() {
        // Read before open() so the interval is set before any screen callback can start a timer.
        putDownThePhoneInterval = SPWristbandConfigInfo.getPutDownThePhoneInterval(this) * 60 * 1000;
        mWristbandManager = WristbandManager.getInstance();

        open();
    }

    public void open() {
        registScreenOn();
    }

    public void close() {
        unRegistScreenOn();
    }

    /**
     * 注册亮灭屏状态监听
     */
    private void registScreenOn() {
        if (D) Log.e(TAG, "registScreenOn");

        // Registers this service as the listener whose onScreenOn and onScreenOff drive the
        // timers.
        UtilScreenOn.getInstance(this).requestScreenStateUpdate(this);
    }

    private void unRegistScreenOn() {
        if (D) Log.e(TAG, "unRegistScreenOn");

        // Pending tasks are cancelled first so none outlives the listener.
        stopTimer();
        UtilScreenOn.getInstance(this).stopScreenStateUpdate();
    }

    public void startTimer(int id) {
        if (D) {
            Log.e(TAG, "startTimer,id:" + id);
        }

        // Every case posts only when its flag is false, so repeated calls never queue duplicates;
        // unknown ids behave like SCREEN_OFF_TASK_ID.
        switch (id) {
            case SCREEN_OFF_TASK_ID:
                if (!isScreenOffTaskRunning) {
                    // The screen-off wait is a fixed 60 seconds, independent of
                    // putDownThePhoneInterval.
                    mScreenHandler.postDelayed(mScreenOffTask, 60 * 1000);
                    isScreenOffTaskRunning = true;
                }
                break;
            case FIRST_SCREEN_ON_TASK_ID:
                if (!isFirstScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mFirstScreenOnTask, putDownThePhoneInterval);
                    isFirstScreenOnTaskRunning = true;
                }
                break;
            case SECOND_SCREEN_ON_TASK_ID:
                if (!isSecondScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mSecondScreenOnTask, putDownThePhoneInterval);
                    isSecondScreenOnTaskRunning = true;
                }
                break;
            case THIRD_SCREEN_ON_TASK_ID:
                if (!isThirdScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mThirdScreenOnTask, putDownThePhoneInterval);
                    isThirdScreenOnTaskRunning = true;
                }
                break;
            default:
                if (!isScreenOffTaskRunning) {
                    mScreenHandler.postDelayed(mScreenOffTask, 60 * 1000);
                    isScreenOffTaskRunning = true;
                }
                break;
        }
    }

    public void stopTimer() {
        if (D) Log.e(TAG, "stopTimer");

        mScreenHandler.removeCallbacks(mScreenOffTask);
        mScreenHandler.removeCallbacks(mFirstScreenOnTask);
        mScreenHandler.removeCallbacks(mSecondScreenOnTask);
        mScreenHandler.removeCallbacks(mThirdScreenOnTask);

        isScreenOffTaskRunning = false;
        isFirstScreenOnTaskRunning = false;
        isSecondScreenOnTaskRunning = false;
        isThirdScreenOnTaskRunning = false;
    }

    // 长灭屏
    Handler mScreenHandler = new Handler();
    Runnable mScreenOffTask = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "长灭屏时间到");
            // A full minute of screen off resets the chain, so counting starts again from level 1.
            stopTimer();
        }
    };

    // 第一长亮屏
    Runnable mFirstScreenOnTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before startTimer so it matches what is actually pending.
            mScreenHandler.removeCallbacks(mFirstScreenOnTask);
            isFirstScreenOnTaskRunning = false;
            // The wristband call runs on its own thread to keep the Handler thread free.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 1);
                }
            }).start();
            // With a 30-minute interval, instructions go out after 30 and 60 minutes of screen on,
            // then level 3 at 90, 120 and so on.
            startTimer(SECOND_SCREEN_ON_TASK_ID);
        }
    };

    // 第二长亮屏
    Runnable mSecondScreenOnTask = new Runnable() {
        @Override
        public void run() {
            mScreenHandler.removeCallbacks(mSecondScreenOnTask);
            isSecondScreenOnTaskRunning = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 2);
                }
            }).start();
            startTimer(THIRD_SCREEN_ON_TASK_ID);
        }
    };

    // 第三长亮屏
    Runnable mThirdScreenOnTask = new Runnable() {
        @Override
        public void run() {
            mScreenHandler.removeCallbacks(mThirdScreenOnTask);
            isThirdScreenOnTaskRunning = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 3);
                }
            }).start();
            // Reschedules itself, so level 3 repeats every interval until stopTimer runs.
            startTimer(THIRD_SCREEN_ON_TASK_ID);
        }
    };

    @Override
    public void onScreenOn() {
        // The switch is re-read on every event; when it is off, stopSelf leads to onDestroy and
        // close.
        if (SPWristbandConfigInfo.getControlSwitchPutDownThePhone(this)) {
            if (D) {
                Log.e(TAG, "onScreenOn");
            }

            mScreenHandler.removeCallbacks(mScreenOffTask);
            isScreenOffTaskRunning = false;

            // An existing chain is left alone, so the screen going off and on again briefly does
            // not restart the count.
            if (!isFirstScreenOnTaskRunning && !isSecondScreenOnTaskRunning && !isThirdScreenOnTaskRunning) {
                startTimer(FIRST_SCREEN_ON_TASK_ID);
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onScreenOff() {
        if (SPWristbandConfigInfo.getControlSwitchPutDownThePhone(this)) {
            if (D) {
                Log.e(TAG, "onScreenOff");
            }

            // Screen-on tasks are not touched here, so they keep running during the minute of
            // screen off.
            if (!isScreenOffTaskRunning) {
                startTimer(SCREEN_OFF_TASK_ID);
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onUserPresent() {

    }
}

/*
 * Reports screen on, screen off and unlock to at most one listener through a broadcast receiver
 * registered on the application context. requestScreenStateUpdate sets or replaces the listener
 * and registers the receiver only once; stopScreenStateUpdate unregisters it and drops the
 * listener. isScreenOn asks PowerManager directly and works without registering.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

/**
 * Watches the screen state (on, off, user present) and reports it to one listener.
 */
public class UtilScreenOn {
    private static final String TAG = "UtilScreenOn";
    private static final boolean D = true;

    private static UtilScreenOn mInstance;

    private Context mContext;
    private ScreenStateListener mScreenStateListener;
    private ScreenBroadcastReceiver mScreenReceiver;

    private UtilScreenOn(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity, and
        // registration outlives any one screen.
        mContext = context.getApplicationContext();
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static UtilScreenOn getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UtilScreenOn(context);
        }
        return mInstance;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        if (D) Log.d(TAG, "requestScreenStateUpdate");
        // A second call replaces the previous listener instead of adding one.
        mScreenStateListener = listener;
        // The receiver is registered once; repeated requests reuse it, so unregistering in
        // stopScreenStateUpdate is balanced.
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    public void stopScreenStateUpdate() {
        if (D) Log.d(TAG, "stopScreenStateUpdate");
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        mScreenStateListener = null;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (D) Log.d(TAG, "onReceive, action: " + action);
            // Broadcasts that arrive after the listener was cleared are dropped.
            if (mScreenStateListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}

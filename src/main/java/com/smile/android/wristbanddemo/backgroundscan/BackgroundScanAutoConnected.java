/*
 * One attempt runs at a time, and isInLogin marks it from startAutoConnect until stop. stop() is
 * the single teardown path. It is reached from the timeout, from any connection state change, from
 * setIsInLogin(false), from Bluetooth turning off and from a scan that cannot start. Every
 * callback runs on the main looper through mHandler or the Android callbacks, and initial() must
 * run before getInstance() returns a usable object.
 */
package com.smile.android.wristbanddemo.backgroundscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for the band remembered in SPWristbandConfigInfo, connects and logs in to it, and shows
 * the progress through BackgroundScanCallback.onShowPromptDialog until the login ends or
 * SCAN_TIMEOUT passes. On screen, the progress dialog's 30 s timeout ends it first, through
 * setIsInLogin(false). Bluetooth switched on starts it again.
 */
public class BackgroundScanAutoConnected {
    private static final String TAG = "BackgroundScanAutoConnected";
    private static final boolean D = true;

    /**
     * The limit is in milliseconds, 40 s, and mTimeoutTask runs once it passes.
     */
    private static final long SCAN_TIMEOUT = 40000;

    /**
     * This field is null until initial(), and each call to initial() replaces it with a new
     * object.
     */
    private static BackgroundScanAutoConnected mInstance;
    private Context mContext;
    /**
     * The copy-on-write list lets showPromptDialog iterate while callbacks are added or removed,
     * without ConcurrentModificationException.
     */
    private List<BackgroundScanCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * While this flag is set, a second start is blocked and scan results are accepted.
     */
    private boolean isInLogin = false;
    private boolean isBroadcastRegistered = false;
    private String mAddress;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static void initial(Context context) {
        mInstance = new BackgroundScanAutoConnected();
        mInstance.mContext = context;
    }

    public static BackgroundScanAutoConnected getInstance() {
        return mInstance;
    }

    public void registerCallback(BackgroundScanCallback callback) {
        // The contains check keeps a callback from being stored twice and so notified twice.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(BackgroundScanCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Passing true only sets the flag and starts no scan. Passing false tears the attempt down
     * through stop().
     */
    public void setIsInLogin(boolean inLogin) {
        isInLogin = inLogin;
        if (!inLogin) {
            stop();
        }
    }

    public void startAutoConnect() {
        WristbandManager manager = WristbandManager.getInstance();
        // The address is read again on every start, so the band currently remembered is the one
        // searched for.
        mAddress = SPWristbandConfigInfo.getBondedDevice(mContext);
        if (D) Log.d(TAG, "startAutoConnect: " + mAddress + ", isInLogin " + isInLogin);
        // With no remembered band, an attempt already running or a band already connected, the
        // method returns before touching the dialog, the timer or the scan.
        if (mAddress == null || isInLogin || manager.isConnect()) {
            return;
        }
        manager.registerCallback(mWristbandManagerCallback);
        // The flag is set before scanning starts, so even the earliest scan result passes the
        // isInLogin check in mScanCallback.
        isInLogin = true;
        showPromptDialog(true);
        // The timeout is armed before scanning, and stop() removes it again if the scan fails to
        // start.
        mHandler.postDelayed(mTimeoutTask, SCAN_TIMEOUT);
        if (!GlobalGatt.getInstance().scanLeDevice(true, mScanCallback)) {
            stop();
        }
    }

    private void stop() {
        // Removing the pending timeout keeps an old task from cutting a later attempt short.
        mHandler.removeCallbacks(mTimeoutTask);
        GlobalGatt.getInstance().scanLeDevice(false, mScanCallback);
        // The guard closes the dialog once per attempt, so repeated stop() calls from different
        // paths only stop the scan again.
        if (isInLogin) {
            isInLogin = false;
            showPromptDialog(false);
        }
    }

    private void showPromptDialog(boolean isOpen) {
        String message = mContext.getString(R.string.connect_band_connecting);
        for (BackgroundScanCallback callback : mCallbacks) {
            callback.onShowPromptDialog(isOpen, message);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Once stop() clears isInLogin, late results are ignored, including results for other
            // devices.
            if (isInLogin && result.getDevice().getAddress().equals(mAddress)) {
                if (D) Log.d(TAG, "remembered band found");
                // Scanning stops before the connect, but isInLogin stays true, so the dialog
                // remains until a connection state change or the timeout.
                GlobalGatt.getInstance().scanLeDevice(false, mScanCallback);
                WristbandManager.getInstance().Connect(mAddress);
            }
        }
    };

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (D) Log.d(TAG, "auto connect timeout");
            // The link is closed only when no band is connected, so a band that connected just
            // before the timeout keeps its link.
            if (!WristbandManager.getInstance().isConnect()) {
                WristbandManager.getInstance().close();
            }
            stop();
        }
    };

    private final WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean status) {
            // Any state change, whether a success or a failure, ends the attempt. Outside an
            // attempt the change is ignored.
            if (isInLogin) {
                stop();
            }
        }
    };

    private final BroadcastReceiver mBluetoothOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the ERROR default matches neither branch and nothing
            // happens.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (D) Log.d(TAG, "bluetooth state: " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                startAutoConnect();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                stop();
                // Turning Bluetooth off also closes the band link after the attempt ends.
                WristbandManager.getInstance().close();
            }
        }
    };

    public void registerBluetoothOnOffAutoStartBroadcast() {
        // The flag keeps the receiver from being registered twice. The matching check on
        // unregister avoids the IllegalArgumentException Android throws for a receiver that is not
        // registered.
        if (!isBroadcastRegistered) {
            mContext.registerReceiver(mBluetoothOnOffReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isBroadcastRegistered = true;
        }
    }

    public void unregisterBluetoothOnOffAutoStartBroadcast() {
        if (isBroadcastRegistered) {
            mContext.unregisterReceiver(mBluetoothOnOffReceiver);
            isBroadcastRegistered = false;
        }
    }

    /**
     * A class with an empty default method, so a subscriber overrides only what it needs.
     */
    public static class BackgroundScanCallback {
        public void onShowPromptDialog(boolean isOpen, String message) {
        }
    }
}

package com.smile.android.wristbanddemo.backgroundscan;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for the band remembered in SPWristbandConfigInfo, connects and logs in to it, and shows
 * the progress through BackgroundScanCallback.onShowPromptDialog.
 */
public class BackgroundScanAutoConnected {
    private static final String TAG = "BackgroundScanAutoConnected";
    private static final boolean D = true;

    private static BackgroundScanAutoConnected mInstance;
    private Context mContext;
    private List<BackgroundScanCallback> mCallbacks = new ArrayList<>();
    private boolean isInLogin = false;

    public static void initial(Context context) {
        mInstance = new BackgroundScanAutoConnected();
        mInstance.mContext = context;
    }

    public static BackgroundScanAutoConnected getInstance() {
        return mInstance;
    }

    public void registerCallback(BackgroundScanCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(BackgroundScanCallback callback) {
        mCallbacks.remove(callback);
    }

    public void setIsInLogin(boolean inLogin) {
        isInLogin = inLogin;
    }

    public void startAutoConnect() {
    }

    public void registerBluetoothOnOffAutoStartBroadcast() {
    }

    public void unregisterBluetoothOnOffAutoStartBroadcast() {
    }

    public static class BackgroundScanCallback {
        public void onShowPromptDialog(boolean isOpen, String message) {
        }
    }
}

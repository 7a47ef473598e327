package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's API to the band. Each Send and Set command returns true once the band acknowledged
 * it, false on a timeout or when the band is not connected.
 */
public class WristbandManager {
    private static final String TAG = "WristbandManager";
    private static final boolean D = true;

    private static WristbandManager mInstance;
    private Context mContext;
    private List<WristbandManagerCallback> mCallbacks = new ArrayList<>();
    private boolean isConnected = false;

    public static void initial(Context context) {
        mInstance = new WristbandManager();
        mInstance.mContext = context;
    }

    public static WristbandManager getInstance() {
        return mInstance;
    }

    public void registerCallback(WristbandManagerCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unRegisterCallback(WristbandManagerCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isReady() {
        return true;
    }

    public boolean isConnect() {
        return isConnected;
    }

    public void Connect(String address) {
    }

    public void close() {
    }

    public boolean SetDataSync(boolean enable) {
        return false;
    }

    public boolean SendFindPhoneFinded() {
        return false;
    }

    public boolean SetNotifyMode(byte mode) {
        return false;
    }

    public boolean SetMemorandumData(ApplicationLayerMemorandumPacket packet) {
        return false;
    }

    public boolean setPutDownThePhoneInstructions(byte instruction) {
        return false;
    }

    public boolean SendLogEnableCommand() {
        return false;
    }

    public boolean SendLogCloseCommand() {
        return false;
    }

    public boolean SendRequestLog(byte logType) {
        return false;
    }

    public boolean ReadBatteryLevel() {
        return false;
    }
}

package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

/**
 * The phone's side of the BLE link: adapter, scan, GATT connection, service discovery,
 * notifications, writes and the standard Battery Service.
 */
public class GlobalGatt {
    private static final String TAG = "GlobalGatt";
    private static final boolean D = true;

    private static GlobalGatt mInstance;
    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    public static void initial(Context context) {
        mInstance = new GlobalGatt();
        mInstance.mContext = context;
        mInstance.initialize();
    }

    public static GlobalGatt getInstance() {
        return mInstance;
    }

    /**
     * Returns false when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }
}

/*
 * Singleton wrapper over the Android BLE client. initial stores the context and looks up the
 * BluetoothManager and adapter. scanLeDevice starts or stops a scan. connect opens a GATT
 * connection whose events go to the caller's callback, and that callback can hand the gatt back
 * through setBluetoothGatt. Notification setup, characteristic writes and the battery read all
 * look up a characteristic on the current gatt and return false when it or its service is missing.
 * Their results arrive later in the GATT callback.
 */
package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * The phone's side of the BLE link: adapter, scan, GATT connection, service discovery,
 * notifications, writes and the standard Battery Service.
 */
public class GlobalGatt {
    private static final String TAG = "GlobalGatt";
    private static final boolean D = true;

    /**
     * These are the standard Bluetooth SIG 16-bit ids for the Battery Service, the Battery Level
     * characteristic and the Client Characteristic Configuration descriptor, written in full
     * 128-bit form.
     */
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static GlobalGatt mInstance;
    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * The return value of initialize is not checked, so on a phone without Bluetooth the adapter
     * stays null and the later methods return false.
     */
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
        // The manager is looked up only once; the adapter is fetched again on each call.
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

    /**
     * Starts or stops a BLE scan. Returns false when Bluetooth is off.
     */
    public boolean scanLeDevice(boolean enable, ScanCallback callback) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // The scanner can be null while the adapter is turning off, even after the enabled check
        // above.
        if (scanner == null) {
            return false;
        }
        if (D) Log.d(TAG, "scanLeDevice: " + enable);
        if (enable) {
            scanner.startScan(callback);
        } else {
            // Stopping works only with the same callback object that started the scan.
            scanner.stopScan(callback);
        }
        return true;
    }

    public boolean connect(String address, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // getRemoteDevice needs a valid MAC address string and throws IllegalArgumentException for
        // a malformed one.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (D) Log.d(TAG, "connect: " + address);
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background for the device to appear.
        mBluetoothGatt = device.connectGatt(mContext, false, callback);
        return mBluetoothGatt != null;
    }

    /**
     * Called from the GATT callback, which may arrive before connectGatt has returned.
     */
    public void setBluetoothGatt(BluetoothGatt gatt) {
        // The gatt object is replaced without closing the earlier one; callers rely on it being
        // the same connection.
        mBluetoothGatt = gatt;
    }

    public void close() {
        // The field is cleared before disconnecting, so calls made during teardown see no
        // connection and return false.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            // close releases the client; the closed gatt must not be used again, and a new connect
            // is needed.
            gatt.close();
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        if (mBluetoothGatt == null) {
            return null;
        }
        // getService returns null until service discovery has finished, so every lookup fails
        // before discovery.
        BluetoothGattService gattService = mBluetoothGatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Enables notifications locally and on the band (its client configuration descriptor). The
     * descriptor write ends in onDescriptorWrite.
     */
    public boolean setCharacteristicNotification(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        // setCharacteristicNotification only enables delivery on the phone; the band starts
        // sending only after the descriptor write below.
        if (c == null || !mBluetoothGatt.setCharacteristicNotification(c, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Android allows one GATT operation in flight at a time, so this returns false while
        // another read or write is still pending.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null) {
            return false;
        }
        c.setValue(value);
        // Returns whether the write was queued; the band's answer comes later in
        // onCharacteristicWrite.
        return mBluetoothGatt.writeCharacteristic(c);
    }

    /**
     * Reads the Battery Service level; the answer arrives in onCharacteristicRead.
     */
    public boolean readBatteryLevel() {
        BluetoothGattCharacteristic c = getCharacteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_UUID);
        // False when the band lacks the Battery Service, when there is no connection, or when
        // another GATT operation is still pending.
        return c != null && mBluetoothGatt.readCharacteristic(c);
    }
}

// Stand-in for the wristband, the BLE device the app talks to; its use is told in the class comment.
package com.smile.android.wristbanddemo.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in band (not the app's code). It plugs into Robolectric's Bluetooth shadows and
 * speaks the app's packet layout ([command id][key][payload...], see ApplicationLayer). It answers only what the app asks and
 * holds only the data a run or test gives it.
 *
 * Use in a Robolectric test, after the application has started:
 * <pre>
 *   shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
 *   StandInBand band = StandInBand.install("C0:FF:EE:00:00:01", "Band");   // advertises it
 *   band.addSport(2024, 5, 6, 40, 1200, 50, 800);   // also addSleep, addHrp, addBp
 *   band.addExercise(ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN,
 *           StandInBand.exercisePayload(2024, 5, 6, 7, ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN, item));
 *   band.setModule((byte) 3); band.setBattery(80); band.setLog((byte) 1, bytes);
 *   band.setNotifySwitch(bytes); band.addMemorandum(0, true, 2024, 5, 6, 9, 30, "text");
 *   WristbandManager.getInstance().Connect("C0:FF:EE:00:00:01");   // or bind / auto-connect
 * </pre>
 * After the login the app asks for modules, settings, records and exercises; records and
 * exercises are handed over once. Events: findPhoneStart(), findPhoneStop(), changeBattery(n),
 * drop(), send(rawPacket). What the app sent: lastReceived(command, key) gives the payload.
 * setSilent(true) makes it stop acknowledging commands. Notifications and read results reach the
 * app on the band's own thread; settle() waits for them.
 */
public class StandInBand implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final int LOG_CHUNK = 18;

    private final String mAddress;
    // Hands notifications and read results to the app on a thread of its own, as a phone's Bluetooth stack does.
    private final ExecutorService mStack = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "StandInBand");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mNotify;
    private BluetoothGattCharacteristic mBattery;
    private final Set<UUID> mNotifying = new HashSet<>();
    private final List<byte[]> mReceived = new ArrayList<>();
    private final List<byte[]> mRecords = new ArrayList<>();
    private final List<byte[]> mExercises = new ArrayList<>();
    private final TreeMap<Integer, byte[]> mMemorandums = new TreeMap<>();
    private final TreeMap<Byte, byte[]> mLogs = new TreeMap<>();
    private byte mModule;
    private Integer mBatteryLevel;
    private byte[] mNotifySwitch;
    private boolean isSilent;

    public static StandInBand install(String address, String name) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        StandInBand band = new StandInBand(address);
        shadowOf(device).setGattConnectionInterceptor(band);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return band;
    }

    private StandInBand(String address) {
        mAddress = address;
    }

    // ---- data given by a run or test ----

    public void addSport(int year, int month, int day, int offset, int steps, int calory, int distance) {
        mRecords.add(ApplicationLayer.encode(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_SPORT, new byte[]{
                (byte) (year - 2000), (byte) month, (byte) day, hi(offset), lo(offset), hi(steps), lo(steps),
                hi(calory), lo(calory), hi(distance), lo(distance)}));
    }

    public void addSleep(int year, int month, int day, int minutes, int mode) {
        mRecords.add(ApplicationLayer.encode(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_SLEEP, new byte[]{
                (byte) (year - 2000), (byte) month, (byte) day, hi(minutes), lo(minutes), (byte) mode}));
    }

    public void addHrp(int year, int month, int day, int minutes, int value) {
        mRecords.add(ApplicationLayer.encode(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_HRP, new byte[]{
                (byte) (year - 2000), (byte) month, (byte) day, hi(minutes), lo(minutes), (byte) value}));
    }

    public void addBp(int year, int month, int day, int minutes, int low, int high) {
        mRecords.add(ApplicationLayer.encode(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_BP, new byte[]{
                (byte) (year - 2000), (byte) month, (byte) day, hi(minutes), lo(minutes), (byte) low, (byte) high}));
    }

    /**
     * kind is KEY_EXERCISE_INDOOR_RUN, _OUTDOOR_RUN or _OUTDOOR_CYCLE; payload is one exercise
     * packet in the app's format (see exercisePayload).
     */
    public void addExercise(byte kind, byte[] payload) {
        mExercises.add(ApplicationLayer.encode(ApplicationLayer.CMD_EXERCISE, kind, payload));
    }

    /**
     * The 7-byte exercise header (date, exercise code, data type, protocol 1, item count), then
     * the items.
     */
    public static byte[] exercisePayload(int year, int month, int day, int code, byte dataType, byte[]... items) {
        int length = 7;
        for (byte[] item : items) {
            length += item.length;
        }
        byte[] data = new byte[length];
        data[0] = (byte) ((year - 2000) << 1 | (month >> 3 & 0x01));
        data[1] = (byte) ((month & 0x07) << 5 | (day & 0x1F));
        data[2] = hi(code);
        data[3] = lo(code);
        data[4] = dataType;
        data[5] = 1;
        data[6] = (byte) items.length;
        int pos = 7;
        for (byte[] item : items) {
            System.arraycopy(item, 0, data, pos, item.length);
            pos += item.length;
        }
        return data;
    }

    public void addMemorandum(int numbering, boolean isRemind, int year, int month, int day, int hour,
                              int minute, String content) {
        byte[] text = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[7 + text.length];
        data[0] = (byte) numbering;
        data[1] = (byte) (isRemind ? 1 : 0);
        data[2] = (byte) (year == -1 ? -1 : year - 2000);
        data[3] = (byte) month;
        data[4] = (byte) day;
        data[5] = (byte) hour;
        data[6] = (byte) minute;
        System.arraycopy(text, 0, data, 7, text.length);
        mMemorandums.put(numbering, data);
    }

    public void setModule(byte module) {
        mModule = module;
    }

    public void setBattery(int level) {
        mBatteryLevel = level;
        if (mBattery != null) {
            mBattery.setValue(new byte[]{(byte) level});
        }
    }

    public void setNotifySwitch(byte[] notifySwitch) {
        mNotifySwitch = notifySwitch;
    }

    public void setLog(byte type, byte[] log) {
        mLogs.put(type, log);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    /**
     * The payload of the last packet the app wrote with this command id and key, or null.
     */
    public synchronized byte[] lastReceived(byte commandId, byte key) {
        for (int i = mReceived.size() - 1; i >= 0; i--) {
            byte[] p = mReceived.get(i);
            if (p[0] == commandId && p[1] == key) {
                byte[] payload = new byte[p.length - 2];
                System.arraycopy(p, 2, payload, 0, payload.length);
                return payload;
            }
        }
        return null;
    }

    // ---- band events ----

    public void findPhoneStart() {
        send(ApplicationLayer.encode(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_FIND_PHONE_START, null));
    }

    public void findPhoneStop() {
        send(ApplicationLayer.encode(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_FIND_PHONE_STOP, null));
    }

    public synchronized void changeBattery(int level) {
        setBattery(level);
        notify(mBattery, new byte[]{(byte) level});
    }

    public synchronized void drop() {
        if (mGatt != null) {
            shadowOf(mGatt).notifyDisconnection(mAddress);
        }
    }

    public synchronized void send(byte[] packet) {
        notify(mNotify, packet);
    }

    /**
     * Waits until what the band has sent so far has reached the app's callback.
     */
    public void settle() throws Exception {
        mStack.submit(() -> { }).get();
    }

    // ---- the link ----

    @Override
    public synchronized void onNewGattConnection(BluetoothGatt gatt) {
        mGatt = gatt;
        mNotifying.clear();
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(ApplicationLayer.BAND_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(ApplicationLayer.BAND_WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mNotify = characteristic(service, ApplicationLayer.BAND_NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mBattery = characteristic(battery, BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (mBatteryLevel != null) {
            mBattery.setValue(new byte[]{mBatteryLevel.byteValue()});
        }
        shadowGatt.addDiscoverableService(service);
        shadowGatt.addDiscoverableService(battery);
        shadowGatt.allowCharacteristicNotification(mNotify);
        shadowGatt.allowCharacteristicNotification(mBattery);
        mAppCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        shadowGatt.notifyConnection(mAddress);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGatt gatt = mGatt;
        if (gatt == null || c == null || !mNotifying.contains(c.getUuid()) || !shadowOf(gatt).isConnected()) {
            return;
        }
        final BluetoothGattCallback callback = mAppCallback;
        mStack.execute(() -> {
            c.setValue(value);
            callback.onCharacteristicChanged(gatt, c, value);
        });
    }

    private synchronized void receive(byte[] packet) {
        if (packet == null || packet.length < 2) {
            return;
        }
        byte command = packet[0];
        byte key = packet[1];
        if (command == ApplicationLayer.CMD_BOND && key == ApplicationLayer.KEY_LOGIN_REQUEST) {
            send(ApplicationLayer.encode(ApplicationLayer.CMD_BOND, ApplicationLayer.KEY_LOGIN_RESPONSE, new byte[]{0}));
            return;
        }
        mReceived.add(packet.clone());
        if (isSilent) {
            return;
        }
        send(new byte[]{ApplicationLayer.CMD_ACK, command, key});
        if (command == ApplicationLayer.CMD_SETTING && key == ApplicationLayer.KEY_REQUEST_MODULE) {
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_MODULE, new byte[]{mModule}));
        } else if (command == ApplicationLayer.CMD_SETTING && key == ApplicationLayer.KEY_REQUEST_SETTINGS) {
            if (mNotifySwitch != null) {
                send(ApplicationLayer.encode(command, ApplicationLayer.KEY_NOTIFY_SWITCH, mNotifySwitch));
            }
            if (!mMemorandums.isEmpty()) {
                send(ApplicationLayer.encode(command, ApplicationLayer.KEY_MEMORANDUM_BEGIN, null));
                for (byte[] memorandum : mMemorandums.values()) {
                    send(ApplicationLayer.encode(command, ApplicationLayer.KEY_MEMORANDUM_DATA, memorandum));
                }
                send(ApplicationLayer.encode(command, ApplicationLayer.KEY_MEMORANDUM_END, null));
            }
        } else if (command == ApplicationLayer.CMD_SETTING && key == ApplicationLayer.KEY_SET_MEMORANDUM) {
            mMemorandums.put((int) packet[2], java.util.Arrays.copyOfRange(packet, 2, packet.length));
        } else if (command == ApplicationLayer.CMD_SPORT_DATA && key == ApplicationLayer.KEY_REQUEST_DATA) {
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_HISTORY_BEGIN, null));
            for (byte[] record : mRecords) {
                send(record);
            }
            mRecords.clear();
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_HISTORY_END, null));
        } else if (command == ApplicationLayer.CMD_EXERCISE && key == ApplicationLayer.KEY_REQUEST_EXERCISE) {
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_EXERCISE_SYNC_BEGIN, null));
            for (byte[] exercise : mExercises) {
                send(exercise);
            }
            mExercises.clear();
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_EXERCISE_SYNC_END, null));
        } else if (command == ApplicationLayer.CMD_LOG && key == ApplicationLayer.KEY_LOG_REQUEST) {
            byte[] log = mLogs.get(packet[2]);
            if (log == null) {
                log = new byte[0];
            }
            int n = log.length;
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_LOG_START,
                    new byte[]{(byte) (n >> 24), (byte) (n >> 16), hi(n), lo(n)}));
            for (int i = 0; i < n; i += LOG_CHUNK) {
                send(ApplicationLayer.encode(command, ApplicationLayer.KEY_LOG_DATA,
                        java.util.Arrays.copyOfRange(log, i, Math.min(n, i + LOG_CHUNK))));
            }
            send(ApplicationLayer.encode(command, ApplicationLayer.KEY_LOG_END, null));
        }
    }

    private static byte hi(int v) {
        return (byte) (v >> 8);
    }

    private static byte lo(int v) {
        return (byte) v;
    }

    /**
     * Wraps the app's GATT callback: sees each write and passes every event on.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mGatt = null;
            }
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A write to this descriptor counts as turning notifications on whatever value the app
            // wrote, so writing zero to turn them off leaves them on here, unlike a real GATT
            // server, which stops notifying when the descriptor is set to zero.
            mNotifying.add(descriptor.getCharacteristic().getUuid());
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            final BluetoothGattCallback callback = mAppCallback;
            mStack.execute(() -> callback.onCharacteristicRead(gatt, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            mAppCallback.onCharacteristicWrite(gatt, c, status);
            // Every characteristic write is parsed as an app packet, whichever characteristic it
            // targets.
            receive(value);
        }
    }
}

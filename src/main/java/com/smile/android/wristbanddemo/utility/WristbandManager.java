/*
 * Keeps one GATT link to the band, logs in over it, and turns what the band sends into stored
 * records and callbacks. Connect opens the link through GlobalGatt; the GATT callback turns on the
 * band's notifications, then the battery's, then writes the login, whose answer comes back through
 * ApplicationLayer into mApplicationCallback. Once the login is accepted isConnected is set and
 * syncAfterLogin runs on its own thread. Every command goes through sendCommand, which lets one
 * sender at a time write and then blocks until onCommandSend reports the matching command and key,
 * the link drops, or ACK_TIMEOUT passes. handleDisconnect is the one teardown path for close,
 * failures, refused logins and drops.
 */
package com.smile.android.wristbanddemo.utility;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerBpPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerCallback;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseIndoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorCyclePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerHrpPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSleepPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerSportPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerTodaySumSportPacket;
import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's API to the band. Each Send and Set command returns true once the band acknowledged
 * it, false on a timeout or when the band is not connected; they wait for the answer, so callers
 * run them off the UI thread. Callbacks may arrive on any thread.
 */
public class WristbandManager {
    private static final String TAG = "WristbandManager";
    private static final boolean D = true;

    // How long a command waits for the band's acknowledgement.
    private static final long ACK_TIMEOUT = 3000;

    /**
     * Set only by initial; getInstance returns null before that.
     */
    private static WristbandManager mInstance;
    private Context mContext;
    private GlobalGatt mGlobalGatt;
    /**
     * Decodes the band's notification bytes and calls mApplicationCallback for each recognised
     * message.
     */
    private ApplicationLayer mApplicationLayer;
    /**
     * Copy-on-write, so loops over callbacks on Bluetooth threads do not fail while another thread
     * registers or removes one.
     */
    private final List<WristbandManagerCallback> mCallbacks = new CopyOnWriteArrayList<>();

    // True while a GATT connection is open or being opened.
    private volatile boolean isGattActive = false;
    // True once the band accepted the login.
    private volatile boolean isConnected = false;
    /**
     * Saved as the bonded device once the login succeeds.
     */
    private String mDeviceAddress;

    /**
     * Held across the whole write and wait, so a second command blocks until the first is
     * acknowledged or gives up.
     */
    private final Object mSendLock = new Object();
    /**
     * Guards the four acknowledgement fields below and is the monitor a sender waits on;
     * onCommandSend and handleDisconnect notify it.
     */
    private final Object mAckLock = new Object();
    /**
     * Command and key the current sender expects; acknowledgements for any other pair leave the
     * sender waiting.
     */
    private byte mAckCommand;
    private byte mAckKey;
    /**
     * True only while a sender is inside sendCommand, so acknowledgements arriving with nobody
     * waiting are ignored.
     */
    private boolean isWaitingAck = false;
    /**
     * Holds the result onCommandSend reported, so a negative answer from the band also ends the
     * wait with false.
     */
    private boolean isAcked = false;

    /**
     * Last memorandum packet received; handed to callbacks when the band ends the memorandum
     * transfer.
     */
    private ApplicationLayerMemorandumPacket mLastMemorandum;

    public static void initial(Context context) {
        mInstance = new WristbandManager();
        mInstance.mContext = context;
        mInstance.mGlobalGatt = GlobalGatt.getInstance();
        // Both anonymous callback fields are initialised while the constructor runs, so
        // mApplicationCallback already exists when it is passed here.
        mInstance.mApplicationLayer = new ApplicationLayer(mInstance.mApplicationCallback);
    }

    public static WristbandManager getInstance() {
        return mInstance;
    }

    public void registerCallback(WristbandManagerCallback callback) {
        // A callback already in the list is not added twice, so it gets each event once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unRegisterCallback(WristbandManagerCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isReady() {
        // Only checks that Bluetooth is available, not that a band is connected.
        return mGlobalGatt != null && mGlobalGatt.getBluetoothAdapter() != null;
    }

    public boolean isConnect() {
        // True only after the band accepted the login, not as soon as GATT connects.
        return isConnected;
    }

    /**
     * Connects to the band and logs in; registered callbacks get onConnectionStateChange(true)
     * once the band accepted the login, false when the connection or the login fails.
     */
    public void Connect(String address) {
        if (D) Log.d(TAG, "Connect: " + address);
        // Any earlier link is torn down first, and callbacks hear false for it before the new
        // attempt starts.
        close();
        mDeviceAddress = address;
        // Set before connecting so the STATE_CONNECTED event passes its check and an immediate
        // failure below is reported as a disconnection.
        isGattActive = true;
        if (!mGlobalGatt.connect(address, mGattCallback)) {
            handleDisconnect();
        }
    }

    public void close() {
        if (D) Log.d(TAG, "close");
        handleDisconnect();
    }

    private void handleDisconnect() {
        // Read before clearing, so a second teardown of the same link, such as close after a drop,
        // does not notify callbacks again.
        boolean wasActive = isGattActive;
        isGattActive = false;
        isConnected = false;
        mGlobalGatt.close();
        // Wakes a sender blocked in sendCommand; its loop then sees isConnected false and returns
        // false at once.
        synchronized (mAckLock) {
            mAckLock.notifyAll();
        }
        if (wasActive) {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onConnectionStateChange(false);
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (D) Log.d(TAG, "onConnectionStateChange: status " + status + ", newState " + newState);
            // A connect event that arrives after close cleared isGattActive is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && isGattActive) {
                mGlobalGatt.setBluetoothGatt(gatt);
                if (!gatt.discoverServices()) {
                    handleDisconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // isConnected is still true when the band dropped a logged-in link without close().
                mApplicationCallback.onConnectionStateChange(false, isConnected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The descriptor write this starts completes in onDescriptorWrite, which continues the
            // setup.
            if (!mGlobalGatt.setCharacteristicNotification(ApplicationLayer.BAND_SERVICE_UUID,
                    ApplicationLayer.BAND_NOTIFY_CHARACTERISTIC_UUID)) {
                Log.e(TAG, "band service not found");
                handleDisconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The band's notifications first, then the battery's, then the login.
            if (descriptor.getCharacteristic().getUuid().equals(ApplicationLayer.BAND_NOTIFY_CHARACTERISTIC_UUID)
                    && mGlobalGatt.setCharacteristicNotification(GlobalGatt.BATTERY_SERVICE_UUID,
                    GlobalGatt.BATTERY_LEVEL_UUID)) {
                return;
            }
            // With no user id the login is sent without a payload.
            String userId = SPWristbandConfigInfo.getUserId(mContext);
            byte[] payload = null;
            try {
                payload = userId == null ? null : userId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The write result is not checked here; the band's answer arrives through
            // onBondCmdRequestLogin.
            mGlobalGatt.writeCharacteristic(ApplicationLayer.BAND_SERVICE_UUID, ApplicationLayer.BAND_WRITE_CHARACTERISTIC_UUID,
                    ApplicationLayer.encode(ApplicationLayer.CMD_BOND, ApplicationLayer.KEY_LOGIN_REQUEST, payload));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Battery notifications bypass ApplicationLayer; the first byte is read unsigned, so
            // 0x64 is reported as 100.
            if (GlobalGatt.BATTERY_LEVEL_UUID.equals(characteristic.getUuid())) {
                if (value != null && value.length > 0) {
                    for (WristbandManagerCallback callback : mCallbacks) {
                        callback.onBatteryChange(value[0] & 0xFF);
                    }
                }
                return;
            }
            // All other notifications go to ApplicationLayer, which may call back into
            // mApplicationCallback.
            mApplicationLayer.receiveData(value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // Only battery reads are reported; a read of any other characteristic produces no
            // callback.
            if (GlobalGatt.BATTERY_LEVEL_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
                for (WristbandManagerCallback callback : mCallbacks) {
                    callback.onBatteryRead(value[0] & 0xFF);
                }
            }
        }
    };

    /**
     * After the login: battery, the band's modules and settings, then its records and exercises.
     */
    private void syncAfterLogin() {
        // Each command below waits for its acknowledgement before the next is sent; a failed one
        // does not stop the rest. The battery read does not wait.
        ReadBatteryLevel();
        sendCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_REQUEST_MODULE, null);
        sendCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_REQUEST_SETTINGS, null);
        sendCommand(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_REQUEST_DATA, null);
        sendCommand(ApplicationLayer.CMD_EXERCISE, ApplicationLayer.KEY_REQUEST_EXERCISE, null);
    }

    private boolean sendCommand(byte commandId, byte key, byte[] payload) {
        synchronized (mSendLock) {
            // Checked inside mSendLock, so a command that was queued behind another fails fast if
            // the link dropped meanwhile.
            if (!isConnected) {
                if (D) Log.w(TAG, "sendCommand: not connected");
                return false;
            }
            // The expected pair is recorded before the write, so an acknowledgement arriving right
            // after it is not missed.
            synchronized (mAckLock) {
                mAckCommand = commandId;
                mAckKey = key;
                isAcked = false;
                isWaitingAck = true;
            }
            // The write happens outside mAckLock so onCommandSend can take the lock; if the write
            // fails, the loop is skipped and false is returned.
            boolean written = mGlobalGatt.writeCharacteristic(ApplicationLayer.BAND_SERVICE_UUID,
                    ApplicationLayer.BAND_WRITE_CHARACTERISTIC_UUID, ApplicationLayer.encode(commandId, key, payload));
            synchronized (mAckLock) {
                // The deadline is fixed once, so after a wake-up with no match only the rest is
                // waited: woken at 1200 ms, it waits 1800 more.
                long end = System.currentTimeMillis() + ACK_TIMEOUT;
                while (written && !isAcked && isConnected) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        // wait releases mAckLock but not mSendLock, so other senders stay blocked.
                        mAckLock.wait(left);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait, and the command returns whatever isAcked
                        // holds.
                        break;
                    }
                }
                // Cleared under the lock, so an acknowledgement arriving after the timeout is
                // ignored.
                isWaitingAck = false;
                if (D && !isAcked) Log.w(TAG, "sendCommand: no acknowledgement, command " + commandId + ", key " + key);
                return isAcked;
            }
        }
    }

    public boolean SetDataSync(boolean enable) {
        // The payload is a single byte, 1 to enable and 0 to disable.
        return sendCommand(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_DATA_SYNC,
                new byte[]{(byte) (enable ? 1 : 0)});
    }

    public boolean SendFindPhoneFinded() {
        return sendCommand(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_FIND_PHONE_FINDED, null);
    }

    /**
     * Forwards one phone notification: [type][text, UTF-8]; text may be null.
     */
    public boolean SendNotifyInfo(byte type, String text) {
        // Stays empty when text is null or encoding fails, so the payload is then just the type
        // byte.
        byte[] content = new byte[0];
        try {
            content = text == null ? content : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Type "2" with text "Hi" gives {2, 0x48, 0x69}.
        byte[] payload = new byte[1 + content.length];
        payload[0] = type;
        System.arraycopy(content, 0, payload, 1, content.length);
        return sendCommand(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_NOTIFY_INFO, payload);
    }

    public boolean SetNotifyMode(byte mode) {
        return sendCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_NOTIFY_MODE, new byte[]{mode});
    }

    public boolean SetMemorandumData(ApplicationLayerMemorandumPacket packet) {
        // The packet is turned into bytes by ApplicationLayer.encodeMemorandum.
        return sendCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_MEMORANDUM,
                ApplicationLayer.encodeMemorandum(packet));
    }

    public boolean setPutDownThePhoneInstructions(byte instruction) {
        return sendCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_PUT_DOWN_THE_PHONE,
                new byte[]{instruction});
    }

    public boolean SendLogEnableCommand() {
        return sendCommand(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_ENABLE, null);
    }

    public boolean SendLogCloseCommand() {
        return sendCommand(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_CLOSE, null);
    }

    /**
     * Asks the band for its log of one type; it arrives through onLogCmdRsp and onLogCmdEnd.
     */
    public boolean SendRequestLog(byte logType) {
        return sendCommand(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_REQUEST, new byte[]{logType});
    }

    /**
     * The level arrives in onBatteryRead.
     */
    public boolean ReadBatteryLevel() {
        // Does not go through sendCommand; true means the read was started, and the level comes
        // later.
        return isConnected && mGlobalGatt.readBatteryLevel();
    }

    private final ApplicationLayerCallback mApplicationCallback = new ApplicationLayerCallback() {
        @Override
        public void onCommandSend(boolean result, byte commandId, byte commandParam) {
            synchronized (mAckLock) {
                // Only the pair the current sender expects counts; any other answer leaves it
                // waiting.
                if (isWaitingAck && commandId == mAckCommand && commandParam == mAckKey) {
                    isAcked = result;
                    mAckLock.notifyAll();
                }
            }
        }

        @Override
        public void onConnectionStateChange(boolean connected, boolean needReconnect) {
            // Every call tears the link down, whatever connected says.
            handleDisconnect();
            // needReconnect was read from isConnected before handleDisconnect cleared it, so only
            // a drop of a logged-in link can restart background auto connect, and only when the
            // saved setting allows it.
            if (needReconnect && SPWristbandConfigInfo.isReconnect(mContext)) {
                BackgroundScanAutoConnected.getInstance().startAutoConnect();
            }
        }

        @Override
        public void onBondCmdRequestLogin(byte status) {
            if (D) Log.d(TAG, "onBondCmdRequestLogin: " + status);
            // A non-zero status means the band refused the login; teardown then reports false to
            // callbacks.
            if (status != 0) {
                handleDisconnect();
                return;
            }
            // Set before callbacks and sync, so commands they send are accepted.
            isConnected = true;
            SPWristbandConfigInfo.setBondedDevice(mContext, mDeviceAddress);
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onConnectionStateChange(true);
            }
            // syncAfterLogin blocks for up to ACK_TIMEOUT per command, so it runs on its own
            // thread instead of this callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncAfterLogin();
                }
            }).start();
        }

        @Override
        public void onFunctionalModule(byte module, byte[] arg) {
            FunctionModuleAnalysis.getInstance().analysisFunctionModule(module, arg);
        }

        @Override
        public void onSettingCmdRequestMemorandumData(ApplicationLayerMemorandumPacket p) {
            // -1 marks a memorandum without a date; otherwise the date is converted to seconds
            // with seconds set to 0.
            long timeStamp = -1;
            if (p.getYear() != -1) {
                timeStamp = UtilDate.getSpecialTimestampsByDate(p.getYear(), p.getMonth(), p.getDay(),
                        p.getHour(), p.getMinute(), 0);
            }
            // Content stays null when the packet has none or decoding fails.
            String content = null;
            if (p.getContent() != null) {
                try {
                    content = new String(p.getContent(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            GlobalGreenDAO.getInstance().saveMemorandumData(
                    new MemorandumData(null, timeStamp, p.getNumbering(), p.getIsRemind(), content));
            mLastMemorandum = p;
        }

        @Override
        public void onSettingCmdRequestMemorandumEnd() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onMemorandumDataReceive(mLastMemorandum);
            }
        }

        /**
         * [version][flags high][flags low]; flag bits from 0: call, sms, qq, wechat, line, with
         * content, whatsapp, skype, facebook, twitter.
         */
        @Override
        public void onSettingCmdRequestNotifySwitch(byte[] notityPack) {
            // Packets shorter than three bytes are dropped without updating settings or calling
            // callbacks.
            if (notityPack.length < 3) {
                return;
            }
            // The two flag bytes form a 16-bit value, high byte first: {1, 0x01, 0x05} gives
            // 0x105, turning call, qq and facebook on and the rest off.
            int flags = (notityPack[1] & 0xFF) << 8 | (notityPack[2] & 0xFF);
            SPWristbandConfigInfo.setNotifyVersion(mContext, notityPack[0]);
            SPWristbandConfigInfo.setNotifyCallFlag(mContext, (flags & 0x001) != 0);
            SPWristbandConfigInfo.setNotifySmsFlag(mContext, (flags & 0x002) != 0);
            SPWristbandConfigInfo.setNotifyQQFlag(mContext, (flags & 0x004) != 0);
            SPWristbandConfigInfo.setNotifyWechatFlag(mContext, (flags & 0x008) != 0);
            SPWristbandConfigInfo.setNotifyLineFlag(mContext, (flags & 0x010) != 0);
            SPWristbandConfigInfo.setNotifyWithContentFlag(mContext, (flags & 0x020) != 0);
            SPWristbandConfigInfo.setNotifyWhatsAppFlag(mContext, (flags & 0x040) != 0);
            SPWristbandConfigInfo.setNotifySkypeFlag(mContext, (flags & 0x080) != 0);
            SPWristbandConfigInfo.setNotifyFacebookFlag(mContext, (flags & 0x100) != 0);
            SPWristbandConfigInfo.setNotifyTwitterFlag(mContext, (flags & 0x200) != 0);
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onNotifyModeSettingReceive(notityPack);
            }
        }

        @Override
        public void onSettingCmdRequestLongSit(byte[] longSitPack) {
            // An empty pack is dropped; only the first byte is passed on.
            if (longSitPack.length < 1) {
                return;
            }
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onLongSitSettingReceive(longSitPack[0]);
            }
        }

        @Override
        public void onSportDataCmdSportData(ApplicationLayerSportPacket p) {
            // The time of receipt is stored with each record.
            GlobalGreenDAO.getInstance().saveSportData(new SportData(null, p.getYear(), p.getMonth(), p.getDay(),
                    p.getOffset(), 0, p.getSteps(), 0, p.getCalory(), p.getDistance(), new Date()));
        }

        @Override
        public void onSportDataCmdSleepData(ApplicationLayerSleepPacket p) {
            GlobalGreenDAO.getInstance().saveSleepData(new SleepData(null, p.getYear(), p.getMonth(), p.getDay(),
                    p.getMinutes(), p.getMode(), new Date()));
        }

        @Override
        public void onSportDataCmdHrpData(ApplicationLayerHrpPacket p) {
            // Minutes of the day are split into hours and minutes: 615 gives 10:15, stored as
            // seconds with second 0.
            long time = UtilDate.getSpecialTimestampsByDate(p.getYear(), p.getMonth(), p.getDay(),
                    p.getMinutes() / 60, p.getMinutes() % 60, 0);
            GlobalGreenDAO.getInstance().saveHrpData(new HrpData(null, p.getYear(), p.getMonth(), p.getDay(),
                    p.getMinutes(), p.getValue(), time, new Date()));
        }

        @Override
        public void onSportDataCmdBpData(ApplicationLayerBpPacket p) {
            // The constructor takes the low value before the high one.
            GlobalGreenDAO.getInstance().saveBpData(new BpData(null, p.getYear(), p.getMonth(), p.getDay(),
                    p.getMinutes(), p.getLowValue(), p.getHighValue(), 0L, new Date()));
        }

        @Override
        public void onSportDataCmdHistorySyncEnd(ApplicationLayerTodaySumSportPacket p) {
            // The packet is not used; callbacks only learn that the history transfer ended.
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onSyncDataEnd();
            }
        }

        @Override
        public void onCtrlFindPhoneStart() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onCtrlFindPhoneStart();
            }
        }

        @Override
        public void onCtrlFindPhoneStop() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onCtrlFindPhoneStop();
            }
        }

        @Override
        public void onLogCmdRsp(ApplicationLayerLogResponsePacket p) {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onLogCmdRsp(p);
            }
        }

        @Override
        public void onLogCmdEnd() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onLogCmdEnd();
            }
        }

        @Override
        public void onExerciseCmdDataSyncBegin() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onExerciseDataSyncBegin();
            }
        }

        @Override
        public void onExerciseCmdDataSyncEnd() {
            for (WristbandManagerCallback callback : mCallbacks) {
                callback.onExerciseDataSyncEnd();
            }
        }

        @Override
        public void onExerciseCmdIndoorRunRsp(ApplicationLayerExerciseIndoorRunPacket p) {
            // Results are calculated and stored before callbacks hear of the packet; indoor runs
            // pass no points.
            ExerciseCalculationUtils.getInstance(mContext).calcIndoorRunData(p);
            exerciseSynced(p.getmDataType(), null);
        }

        @Override
        public void onExerciseCmdOutdoorRunRsp(ApplicationLayerExerciseOutdoorRunPacket p) {
            ExerciseCalculationUtils.getInstance(mContext).calcOutdoorRunData(p);
            exerciseSynced(p.getmDataType(), p.getPointBeans());
        }

        @Override
        public void onExerciseCmdOutdoorCycleRsp(ApplicationLayerExerciseOutdoorCyclePacket p) {
            ExerciseCalculationUtils.getInstance(mContext).calcOutdoorCycleData(p);
            exerciseSynced(p.getmDataType(), p.getPointBeans());
        }
    };

    /**
     * Each callback gets one event chosen by dataType, or nothing for other types; for points,
     * each callback gets every point in list order before the next callback.
     */
    private void exerciseSynced(byte dataType, List<PointBean> points) {
        for (WristbandManagerCallback callback : mCallbacks) {
            if (dataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN) {
                callback.onExerciseBeginSync();
            } else if (dataType == ApplicationLayer.PARAM_EXERCISE_DATA_END) {
                callback.onExericseEndSync();
            } else if (dataType == ApplicationLayer.PARAM_EXERCISE_DATA_POINT) {
                // For the point type the list must be non-null; outdoor runs and cycles pass the
                // packet's own list.
                for (PointBean point : points) {
                    callback.onExercisePointSync(point);
                }
            }
        }
    }
}

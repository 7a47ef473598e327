/*
 * ApplicationLayer's only state is the callback. receiveData strips the two header bytes and
 * dispatch routes on the command id, then the key, to exactly one ApplicationLayerCallback method,
 * or returns false. Record packets are parsed by their own packet classes, and one that fails
 * parseData is dropped without a callback. The static encode and memorandum helpers need no
 * instance and are used on the sending side.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import java.util.UUID;

/**
 * Encodes phone-to-band commands and decodes band-to-phone packets into ApplicationLayerCallback
 * calls. One packet is one GATT write or notification: [command id][key][payload...]. The band
 * acknowledges each command with [CMD_ACK][command id][key]. Numbers are big-endian; a year is
 * sent as year - 2000.
 */
public class ApplicationLayer {
	private static final String TAG = "ApplicationLayer";
	private static final boolean D = true;

	/**
	 * All three use 16-bit ids on the Bluetooth base UUID: one for the service, one characteristic
	 * the phone writes to, and one the band notifies on.
	 */
	public static final UUID BAND_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	public static final UUID BAND_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	public static final UUID BAND_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");

	// Exercise data types (byte 4 of an exercise payload).
	public static final byte PARAM_EXERCISE_DATA_BEGIN = (byte) 0xF1;
	public static final byte PARAM_EXERCISE_DATA_END = (byte) 0xF2;
	public static final byte PARAM_EXERCISE_DATA_POINT = (byte) 0xF3;
	public static final byte PARAM_EXERCISE_DATA_HRP = (byte) 0xF4;
	public static final byte PARAM_EXERCISE_DATA_SPORT_INFO = (byte) 0xF5;

	// Command ids.
	public static final byte CMD_ACK = 0x00;
	public static final byte CMD_BOND = 0x01;
	public static final byte CMD_SETTING = 0x02;
	public static final byte CMD_SPORT_DATA = 0x03;
	public static final byte CMD_CONTROL = 0x04;
	public static final byte CMD_LOG = 0x05;
	public static final byte CMD_EXERCISE = 0x06;

	// Keys, phone to band.
	public static final byte KEY_LOGIN_REQUEST = 0x01;
	public static final byte KEY_SET_NOTIFY_MODE = 0x01;
	public static final byte KEY_SET_MEMORANDUM = 0x02;
	public static final byte KEY_SET_PUT_DOWN_THE_PHONE = 0x03;
	public static final byte KEY_REQUEST_MODULE = 0x04;
	public static final byte KEY_REQUEST_SETTINGS = 0x05;
	public static final byte KEY_DATA_SYNC = 0x01;
	public static final byte KEY_REQUEST_DATA = 0x02;
	public static final byte KEY_FIND_PHONE_FINDED = 0x03;
	public static final byte KEY_NOTIFY_INFO = 0x04;
	public static final byte KEY_LOG_ENABLE = 0x01;
	public static final byte KEY_LOG_CLOSE = 0x02;
	public static final byte KEY_LOG_REQUEST = 0x03;
	public static final byte KEY_REQUEST_EXERCISE = 0x01;

	// Keys, band to phone.
	public static final byte KEY_LOGIN_RESPONSE = 0x02;
	/**
	 * Keys are unique only within one command id: 0x10 means the module report under CMD_SETTING,
	 * history begin under CMD_SPORT_DATA, log start under CMD_LOG and exercise sync begin under
	 * CMD_EXERCISE.
	 */
	public static final byte KEY_MODULE = 0x10;
	public static final byte KEY_MEMORANDUM_BEGIN = 0x11;
	public static final byte KEY_MEMORANDUM_DATA = 0x12;
	public static final byte KEY_MEMORANDUM_END = 0x13;
	public static final byte KEY_NOTIFY_SWITCH = 0x14;
	public static final byte KEY_LONG_SIT = 0x15;
	public static final byte KEY_HISTORY_BEGIN = 0x10;
	public static final byte KEY_SPORT = 0x11;
	public static final byte KEY_SLEEP = 0x12;
	public static final byte KEY_HRP = 0x13;
	public static final byte KEY_BP = 0x14;
	public static final byte KEY_HISTORY_END = 0x15;
	public static final byte KEY_FIND_PHONE_START = 0x01;
	public static final byte KEY_FIND_PHONE_STOP = 0x02;
	public static final byte KEY_LOG_START = 0x10;
	public static final byte KEY_LOG_DATA = 0x11;
	public static final byte KEY_LOG_END = 0x12;
	public static final byte KEY_EXERCISE_SYNC_BEGIN = 0x10;
	public static final byte KEY_EXERCISE_INDOOR_RUN = 0x11;
	public static final byte KEY_EXERCISE_OUTDOOR_RUN = 0x12;
	public static final byte KEY_EXERCISE_OUTDOOR_CYCLE = 0x13;
	public static final byte KEY_EXERCISE_SYNC_END = 0x14;

	private ApplicationLayerCallback mCallback;

	public ApplicationLayer(ApplicationLayerCallback callback) {
		mCallback = callback;
	}

	/**
	 * Builds one command packet: [command id][key][payload...].
	 */
	public static byte[] encode(byte commandId, byte key, byte[] payload) {
		// A null payload gives a bare two-byte packet; for example, encode(CMD_SETTING,
		// KEY_REQUEST_MODULE, null) returns {0x02, 0x04}.
		int length = payload == null ? 0 : payload.length;
		byte[] packet = new byte[2 + length];
		packet[0] = commandId;
		packet[1] = key;
		if (length > 0) {
			System.arraycopy(payload, 0, packet, 2, length);
		}
		return packet;
	}

	/**
	 * Memorandum payload: [numbering][isRemind][year-2000][month][day][hour][minute][content...],
	 * with 0xFF for a -1 date field.
	 */
	public static byte[] encodeMemorandum(ApplicationLayerMemorandumPacket p) {
		int length = p.getContent() == null ? 0 : p.getContent().length;
		byte[] data = new byte[7 + length];
		data[0] = (byte) p.getNumbering();
		data[1] = (byte) (p.getIsRemind() ? 1 : 0);
		// Casting -1 to byte already gives 0xFF, so only the year needs the -1 check before the
		// 2000 offset is subtracted. A 3-byte content makes a 10-byte payload.
		data[2] = (byte) (p.getYear() == -1 ? -1 : p.getYear() - 2000);
		data[3] = (byte) p.getMonth();
		data[4] = (byte) p.getDay();
		data[5] = (byte) p.getHour();
		data[6] = (byte) p.getMinute();
		if (length > 0) {
			System.arraycopy(p.getContent(), 0, data, 7, length);
		}
		return data;
	}

	public static ApplicationLayerMemorandumPacket decodeMemorandum(byte[] data) {
		byte[] content = null;
		// Content is optional: exactly 7 bytes decodes with null content. Fewer than 7 bytes
		// throws ArrayIndexOutOfBoundsException, which receiveData catches.
		if (data.length > 7) {
			content = new byte[data.length - 7];
			System.arraycopy(data, 7, content, 0, content.length);
		}
		// The year byte is read unsigned, so b decodes as b + 2000 for every byte except 0xFF,
		// which stays -1.
		int year = data[2] == -1 ? -1 : (data[2] & 0xFF) + 2000;
		return new ApplicationLayerMemorandumPacket(year, data[3], data[4], data[5], data[6],
				data[0], data[1] != 0, content);
	}

	/**
	 * Decodes one band packet into a callback call. A packet that cannot be decoded is dropped
	 * and false is returned.
	 */
	public boolean receiveData(byte[] data) {
		if (data == null || data.length < 2) {
			if (D) Log.w(TAG, "packet too short, dropped");
			return false;
		}
		// A two-byte packet gives an empty payload; commands that read payload[0] then throw, and
		// the catch below drops the packet.
		byte[] payload = new byte[data.length - 2];
		System.arraycopy(data, 2, payload, 0, payload.length);
		try {
			return dispatch(data[0], data[1], payload);
		} catch (IndexOutOfBoundsException e) {
			if (D) Log.w(TAG, "packet payload too short, dropped");
			return false;
		}
	}

	private boolean dispatch(byte commandId, byte key, byte[] payload) {
		switch (commandId) {
		case CMD_ACK:
			// An ack must carry exactly one payload byte. Here the key position holds the
			// acknowledged command id and payload[0] holds its key. An ack of an ack is rejected.
			if (key == CMD_ACK || payload.length != 1) {
				return false;
			}
			mCallback.onCommandSend(true, key, payload[0]);
			return true;
		case CMD_BOND:
			if (key != KEY_LOGIN_RESPONSE) {
				return false;
			}
			mCallback.onBondCmdRequestLogin(payload[0]);
			return true;
		case CMD_SETTING:
			switch (key) {
			case KEY_MODULE:
				// The first payload byte is passed on as its own argument, and the remaining bytes
				// as the array.
				byte[] arg = new byte[payload.length - 1];
				System.arraycopy(payload, 1, arg, 0, arg.length);
				mCallback.onFunctionalModule(payload[0], arg);
				return true;
			case KEY_MEMORANDUM_BEGIN:
				mCallback.onSettingCmdRequestMemorandumBegin();
				return true;
			case KEY_MEMORANDUM_DATA:
				mCallback.onSettingCmdRequestMemorandumData(decodeMemorandum(payload));
				return true;
			case KEY_MEMORANDUM_END:
				mCallback.onSettingCmdRequestMemorandumEnd();
				return true;
			case KEY_NOTIFY_SWITCH:
				mCallback.onSettingCmdRequestNotifySwitch(payload);
				return true;
			case KEY_LONG_SIT:
				mCallback.onSettingCmdRequestLongSit(payload);
				return true;
			default:
				return false;
			}
		case CMD_SPORT_DATA:
			switch (key) {
			case KEY_HISTORY_BEGIN:
				mCallback.onSportDataCmdHistorySyncBegin();
				return true;
			case KEY_SPORT:
				ApplicationLayerSportPacket sport = new ApplicationLayerSportPacket();
				if (!sport.parseData(payload)) return false;
				mCallback.onSportDataCmdSportData(sport);
				return true;
			case KEY_SLEEP:
				ApplicationLayerSleepPacket sleep = new ApplicationLayerSleepPacket();
				if (!sleep.parseData(payload)) return false;
				mCallback.onSportDataCmdSleepData(sleep);
				return true;
			case KEY_HRP:
				ApplicationLayerHrpPacket hrp = new ApplicationLayerHrpPacket();
				if (!hrp.parseData(payload)) return false;
				mCallback.onSportDataCmdHrpData(hrp);
				return true;
			case KEY_BP:
				ApplicationLayerBpPacket bp = new ApplicationLayerBpPacket();
				if (!bp.parseData(payload)) return false;
				mCallback.onSportDataCmdBpData(bp);
				return true;
			case KEY_HISTORY_END:
				// The end packet's payload is not read; a newly constructed packet is passed on.
				mCallback.onSportDataCmdHistorySyncEnd(new ApplicationLayerTodaySumSportPacket());
				return true;
			default:
				return false;
			}
		case CMD_CONTROL:
			if (key == KEY_FIND_PHONE_START) {
				mCallback.onCtrlFindPhoneStart();
				return true;
			} else if (key == KEY_FIND_PHONE_STOP) {
				mCallback.onCtrlFindPhoneStop();
				return true;
			}
			return false;
		case CMD_LOG:
			switch (key) {
			case KEY_LOG_START:
				// A 4-byte big-endian offset. The top byte is masked as a long so values from
				// 0x80000000 up stay positive; bytes 00 01 02 03 give 66051.
				long offSet = (payload[0] & 0xFFL) << 24 | (payload[1] & 0xFF) << 16
						| (payload[2] & 0xFF) << 8 | (payload[3] & 0xFF);
				mCallback.onLogCmdStart(offSet);
				return true;
			case KEY_LOG_DATA:
				// The whole payload is handed to the log response packet unparsed.
				mCallback.onLogCmdRsp(new ApplicationLayerLogResponsePacket(payload));
				return true;
			case KEY_LOG_END:
				mCallback.onLogCmdEnd();
				return true;
			default:
				return false;
			}
		case CMD_EXERCISE:
			switch (key) {
			case KEY_EXERCISE_SYNC_BEGIN:
				mCallback.onExerciseCmdDataSyncBegin();
				return true;
			case KEY_EXERCISE_INDOOR_RUN:
				ApplicationLayerExerciseIndoorRunPacket indoor = new ApplicationLayerExerciseIndoorRunPacket();
				// Like the other record keys, a payload that fails parseData gives false and no
				// callback.
				if (!indoor.parseData(payload)) return false;
				mCallback.onExerciseCmdIndoorRunRsp(indoor);
				return true;
			case KEY_EXERCISE_OUTDOOR_RUN:
				ApplicationLayerExerciseOutdoorRunPacket run = new ApplicationLayerExerciseOutdoorRunPacket();
				if (!run.parseData(payload)) return false;
				mCallback.onExerciseCmdOutdoorRunRsp(run);
				return true;
			case KEY_EXERCISE_OUTDOOR_CYCLE:
				ApplicationLayerExerciseOutdoorCyclePacket cycle = new ApplicationLayerExerciseOutdoorCyclePacket();
				if (!cycle.parseData(payload)) return false;
				mCallback.onExerciseCmdOutdoorCycleRsp(cycle);
				return true;
			case KEY_EXERCISE_SYNC_END:
				mCallback.onExerciseCmdDataSyncEnd();
				return true;
			default:
				return false;
			}
		default:
			// Unknown command ids are logged and dropped; unknown keys of a known command return
			// false without a log.
			if (D) Log.w(TAG, "unknown command id, dropped");
			return false;
		}
	}
}

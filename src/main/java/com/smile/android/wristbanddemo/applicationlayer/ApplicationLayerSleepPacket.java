/*
 * Decodes a six-byte sleep record. parseDate rejects any other length and sets the date, and
 * parseData then reads the big-endian minute field and one unsigned mode byte.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One sleep record: [year-2000][month][day][minute of day 2][mode].
 */
public class ApplicationLayerSleepPacket extends ApplicationLayerRecordPacket {
	private int mMinutes, mMode;

	public boolean parseData(byte[] data) {
		// A false result leaves every field as it was before the call.
		if (!parseDate(data, 6)) {
			return false;
		}
		mMinutes = readShort(data, 3);
		mMode = data[5] & 0xFF;
		return true;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getMode() {
		return mMode;
	}
}

/*
 * Decodes a six-byte hrp record. parseDate rejects any other length and sets the date, and
 * parseData then reads the big-endian minute field and one unsigned value byte.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One hrp record: [year-2000][month][day][minute of day 2][value].
 */
public class ApplicationLayerHrpPacket extends ApplicationLayerRecordPacket {
	private int mMinutes, mValue;

	public boolean parseData(byte[] data) {
		if (!parseDate(data, 6)) {
			return false;
		}
		// Bytes 0x02 and 0x1C at indexes 3 and 4 give 2 * 256 + 28 = 540.
		mMinutes = readShort(data, 3);
		mValue = data[5] & 0xFF;
		return true;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getValue() {
		return mValue;
	}
}

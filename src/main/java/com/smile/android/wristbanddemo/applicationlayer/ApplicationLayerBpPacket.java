/*
 * Decodes a seven-byte blood-pressure record. The inherited parseDate checks the length and reads
 * the date, and parseData then reads the minute and the two values.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One blood-pressure record: [year-2000][month][day][minute of day 2][low][high].
 */
public class ApplicationLayerBpPacket extends ApplicationLayerRecordPacket {
	private int mMinutes, mLowValue, mHighValue;

	public boolean parseData(byte[] data) {
		// On a wrong length this returns before anything is assigned, so the fields keep their
		// earlier values, which are 0 on a new object.
		if (!parseDate(data, 7)) {
			return false;
		}
		mMinutes = readShort(data, 3);
		// The 0xFF mask reads the byte unsigned, so 0xB4 gives 180 and not -76.
		mLowValue = data[5] & 0xFF;
		mHighValue = data[6] & 0xFF;
		return true;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getLowValue() {
		return mLowValue;
	}

	public int getHighValue() {
		return mHighValue;
	}
}

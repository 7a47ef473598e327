package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One sleep record: [year-2000][month][day][minute of day 2][mode].
 */
public class ApplicationLayerSleepPacket {
	private int mYear, mMonth, mDay, mMinutes, mMode;

	public boolean parseData(byte[] data) {
		if (data.length != 6) {
			return false;
		}
		mYear = (data[0] & 0xFF) + 2000;
		mMonth = data[1];
		mDay = data[2];
		mMinutes = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
		mMode = data[5] & 0xFF;
		return true;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getMode() {
		return mMode;
	}
}

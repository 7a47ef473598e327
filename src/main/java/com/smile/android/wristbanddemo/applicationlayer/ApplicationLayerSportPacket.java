package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One step record: [year-2000][month][day][offset 2][steps 2][calory 2][distance 2].
 */
public class ApplicationLayerSportPacket {
	private int mYear, mMonth, mDay, mOffset, mSteps, mCalory, mDistance;

	public boolean parseData(byte[] data) {
		if (data.length != 11) {
			return false;
		}
		mYear = (data[0] & 0xFF) + 2000;
		mMonth = data[1];
		mDay = data[2];
		mOffset = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
		mSteps = (data[5] & 0xFF) << 8 | (data[6] & 0xFF);
		mCalory = (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
		mDistance = (data[9] & 0xFF) << 8 | (data[10] & 0xFF);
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

	public int getOffset() {
		return mOffset;
	}

	public int getSteps() {
		return mSteps;
	}

	public int getCalory() {
		return mCalory;
	}

	public int getDistance() {
		return mDistance;
	}
}

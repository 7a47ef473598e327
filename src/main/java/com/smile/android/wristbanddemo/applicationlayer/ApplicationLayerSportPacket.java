/*
 * Decodes an eleven-byte step record. parseDate rejects any other length and sets the date, and
 * four big-endian 16-bit fields follow at indexes 3, 5, 7 and 9.
 */
package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One step record: [year-2000][month][day][offset 2][steps 2][calory 2][distance 2].
 */
public class ApplicationLayerSportPacket extends ApplicationLayerRecordPacket {
	private int mOffset, mSteps, mCalory, mDistance;

	public boolean parseData(byte[] data) {
		if (!parseDate(data, 11)) {
			return false;
		}
		mOffset = readShort(data, 3);
		// Each readShort result lies in 0 to 65535, and bytes 0x03 and 0xE8 give 1000 steps.
		mSteps = readShort(data, 5);
		mCalory = readShort(data, 7);
		mDistance = readShort(data, 9);
		return true;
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

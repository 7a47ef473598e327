package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Date of one band record: [year-2000][month][day], followed by the record's own fields.
 */
public class ApplicationLayerRecordPacket {
	private int mYear, mMonth, mDay;

	// False when the record is not the given length.
	protected boolean parseDate(byte[] data, int length) {
		if (data.length != length) {
			return false;
		}
		mYear = (data[0] & 0xFF) + 2000;
		mMonth = data[1];
		mDay = data[2];
		return true;
	}

	// The big-endian 16-bit field at index.
	protected static int readShort(byte[] data, int index) {
		return (data[index] & 0xFF) << 8 | (data[index + 1] & 0xFF);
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
}

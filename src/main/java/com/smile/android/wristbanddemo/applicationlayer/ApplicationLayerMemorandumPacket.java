package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One memorandum slot as sent to and reported by the band. An empty slot has -1 in every date
 * field and null content.
 */
public class ApplicationLayerMemorandumPacket {
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mNumbering;
	private boolean mIsRemind;
	private byte[] mContent;

	public ApplicationLayerMemorandumPacket(int year, int month, int day, int hour, int minute,
			int numbering, boolean isRemind, byte[] content) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mHour = hour;
		mMinute = minute;
		mNumbering = numbering;
		mIsRemind = isRemind;
		mContent = content;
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

	public int getHour() {
		return mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	public int getNumbering() {
		return mNumbering;
	}

	public boolean getIsRemind() {
		return mIsRemind;
	}

	public byte[] getContent() {
		return mContent;
	}
}

package com.smile.android.wristbanddemo.exercise.bean;

/**
 * One heart rate item of an exercise packet; the date comes from the packet header.
 */
public class HrpBean {
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinute;
    private int mSecond;
    private byte mFlag;
    private byte mHrpValue;

    public HrpBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond, byte mFlag, byte mHrpValue) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
        this.mFlag = mFlag;
        this.mHrpValue = mHrpValue;
    }

    public int getmYear() {
        return mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public int getmMinute() {
        return mMinute;
    }

    public int getmSecond() {
        return mSecond;
    }

    public byte getmFlag() {
        return mFlag;
    }

    // The band sends 0 to 255 in one byte.
    public int getmHrpValue() {
        return mHrpValue & 0xFF;
    }
}

/*
 * Holds one step, distance and calorie item of an exercise: the constructor stores its time, a
 * flag byte and three counts, and only getters read them.
 */
package com.smile.android.wristbanddemo.exercise.bean;

/**
 * One sport info item of an exercise packet; the date comes from the packet header.
 */
public class SportInfoBean {
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinute;
    private int mSecond;
    /**
     * mFlag is returned as a signed byte, so a value above 127 reads back as negative; mask it
     * with 0xFF wherever 0 to 255 is needed.
     */
    private byte mFlag;
    /**
     * The counts are stored as given, with no range or sign check.
     */
    private int mStep;
    private int mDistance;
    private int mCalories;

    public SportInfoBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond, byte mFlag, int mStep, int mDistance, int mCalories) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
        this.mFlag = mFlag;
        this.mStep = mStep;
        this.mDistance = mDistance;
        this.mCalories = mCalories;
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

    public int getmStep() {
        return mStep;
    }

    public int getmDistance() {
        return mDistance;
    }

    public int getmCalories() {
        return mCalories;
    }
}

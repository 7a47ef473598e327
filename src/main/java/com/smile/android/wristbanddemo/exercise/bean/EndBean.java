/*
 * Holds the time of an exercise end item: the constructor sets five int fields, only getters read
 * them, and there are no setters.
 */
package com.smile.android.wristbanddemo.exercise.bean;

/**
 * One end item of an exercise packet; the date comes from the packet header.
 */
public class EndBean {
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * No hour field is kept and no field is range-checked, so each value is whatever the caller
     * passed in.
     */
    private int mMinute;
    private int mSecond;

    public EndBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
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
}

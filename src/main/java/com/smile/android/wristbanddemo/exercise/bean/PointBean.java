/*
 * Holds one location point item of an exercise: the constructor stores its time, a flag byte,
 * coordinates, altitude and speed, and only getters read them.
 */
package com.smile.android.wristbanddemo.exercise.bean;

/**
 * One location point item of an exercise packet; the date comes from the packet header.
 */
public class PointBean {
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinute;
    private int mSecond;
    /**
     * mFlag is returned as a signed byte with no mask, so values above 127 read back as negative,
     * unlike HrpBean's heart rate, which is masked with 0xFF.
     */
    private byte mFlag;
    /**
     * Longitude comes before latitude in the fields and in the constructor, so callers must pass
     * the two in that order.
     */
    private double mLON;
    private double mLAT;
    private int mAltitude;
    private int mSpeed;

    public PointBean(int mYear, int mMonth, int mDay, int mMinute, int mSecond, byte mFlag, double mLON, double mLAT, int mAltitude, int mSpeed) {
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        this.mMinute = mMinute;
        this.mSecond = mSecond;
        this.mFlag = mFlag;
        this.mLON = mLON;
        this.mLAT = mLAT;
        this.mAltitude = mAltitude;
        this.mSpeed = mSpeed;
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

    public double getmLON() {
        return mLON;
    }

    public double getmLAT() {
        return mLAT;
    }

    public int getmAltitude() {
        return mAltitude;
    }

    public int getmSpeed() {
        return mSpeed;
    }
}

/*
 * Stored heart rate record: the constructor takes every column and only getters read them, so a
 * record stays fixed once it is built.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Heart rate at a minute of a day; dateStampByRealSample is the sample time in seconds; date is when it was stored.
 */
public class HrpData {
    private Long id;
    private int year;
    private int month;
    private int day;
    /**
     * minutes places the sample within the day given by year, month and day;
     * WristbandHomeFragmentHrp compares it to find today's latest value.
     */
    private int minutes;
    private int value;
    /**
     * dateStampByRealSample is kept apart from the year, month, day and minutes columns, and
     * nothing here keeps the two in agreement.
     */
    private long dateStampByRealSample;
    private Date date;

    public HrpData(Long id, int year, int month, int day, int minutes, int value, long dateStampByRealSample, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.value = value;
        this.dateStampByRealSample = dateStampByRealSample;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getValue() {
        return value;
    }

    public long getDateStampByRealSample() {
        return dateStampByRealSample;
    }

    public Date getDate() {
        return date;
    }
}

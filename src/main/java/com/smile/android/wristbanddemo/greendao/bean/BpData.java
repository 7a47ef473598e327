/*
 * Stored blood pressure record: the constructor takes every column, including the id, and the
 * fields have only getters, so a record cannot change once it is built.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Blood pressure at a minute of a day; date is when it was stored.
 */
public class BpData {
    /**
     * id is a boxed Long and can be null, unlike the primitive columns.
     */
    private Long id;
    private int year;
    private int month;
    private int day;
    private int minutes;
    private int lowValue;
    private int highValue;
    /**
     * dateStampByRealSample is a plain long and date is a Date object; this class keeps the two
     * apart and derives neither one from the other or from the year, month, day and minutes
     * columns.
     */
    private long dateStampByRealSample;
    private Date date;

    public BpData(Long id, int year, int month, int day, int minutes, int lowValue, int highValue, long dateStampByRealSample, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.lowValue = lowValue;
        this.highValue = highValue;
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

    public int getLowValue() {
        return lowValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public long getDateStampByRealSample() {
        return dateStampByRealSample;
    }

    public Date getDate() {
        return date;
    }
}

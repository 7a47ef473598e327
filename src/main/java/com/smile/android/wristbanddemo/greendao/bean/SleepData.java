package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Sleep mode starting at a minute of a day, as stored by GlobalGreenDAO; date is when it was stored.
 */
public class SleepData {
    private Long id;
    private int year;
    private int month;
    private int day;
    private int minutes;
    private int mode;
    private Date date;

    public SleepData(Long id, int year, int month, int day, int minutes, int mode, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.minutes = minutes;
        this.mode = mode;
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

    public int getMode() {
        return mode;
    }

    public Date getDate() {
        return date;
    }
}

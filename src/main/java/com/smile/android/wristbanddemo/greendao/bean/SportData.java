/*
 * Stored step record of one time slot: the constructor sets every column and only getters read
 * them, so a slot stays fixed once it is built.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Steps of one time slot of a day (offset), as stored by GlobalGreenDAO; date is when it was stored.
 */
public class SportData {
    private Long id;
    private int year;
    private int month;
    private int day;
    /**
     * offset picks the slot within the day given by year, month and day; it is not checked for
     * range here.
     */
    private int offset;
    /**
     * Steps are held in three int columns, stepHigh, stepCount and stepLowOffset; this class only
     * stores them and does not combine them into one total.
     */
    private int stepHigh;
    private int stepCount;
    private int stepLowOffset;
    /**
     * calory and distance are ints stored as given, with no unit conversion in this class.
     */
    private int calory;
    private int distance;
    private Date date;

    public SportData(Long id, int year, int month, int day, int offset, int stepHigh, int stepCount, int stepLowOffset, int calory, int distance, Date date) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.offset = offset;
        this.stepHigh = stepHigh;
        this.stepCount = stepCount;
        this.stepLowOffset = stepLowOffset;
        this.calory = calory;
        this.distance = distance;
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

    public int getOffset() {
        return offset;
    }

    public int getStepHigh() {
        return stepHigh;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getStepLowOffset() {
        return stepLowOffset;
    }

    public int getCalory() {
        return calory;
    }

    public int getDistance() {
        return distance;
    }

    public Date getDate() {
        return date;
    }
}

/*
 * Stored location point of one exercise, linked to it by exerciseId; the constructor sets every
 * field and only getters read them.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Location point of an exercise; timeStamp in seconds; specialPoint is the point flag.
 */
public class ExercisePointData {
    private Long id;
    private long exerciseId;
    private long timeStamp;
    /**
     * Longitude comes before latitude in the constructor, so swapped arguments place the point
     * somewhere else without raising any error.
     */
    private double longitude;
    private double latitude;
    private int altitude;
    private int speed;
    /**
     * specialPoint is an int; a signed byte flag widened to it without a 0xFF mask keeps its sign,
     * so a byte of 0x80 would be stored as -128.
     */
    private int specialPoint;
    private Date date;

    public ExercisePointData(Long id, long exerciseId, long timeStamp, double longitude, double latitude, int altitude, int speed, int specialPoint, Date date) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.specialPoint = specialPoint;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpecialPoint() {
        return specialPoint;
    }

    public Date getDate() {
        return date;
    }
}

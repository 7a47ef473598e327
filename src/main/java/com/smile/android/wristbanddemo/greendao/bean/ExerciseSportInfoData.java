/*
 * Stored step, distance and calorie sample of one exercise, linked to it by exerciseId; speed is
 * the only field that can change after construction.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Step, distance and calorie sample of an exercise; timeStamp in seconds.
 */
public class ExerciseSportInfoData {
    private Long id;
    private long exerciseId;
    private long timeStamp;
    private int flag;
    /**
     * steps, distance and calories are fixed at construction and have no setters.
     */
    private int steps;
    private int distance;
    private int calories;
    /**
     * speed is a double that a caller can fill in or replace later through setSpeed; nothing here
     * works it out from distance and time.
     */
    private double speed;
    private Date date;

    public ExerciseSportInfoData(Long id, long exerciseId, long timeStamp, int flag, int steps, int distance, int calories, double speed, Date date) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.flag = flag;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.speed = speed;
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

    public int getFlag() {
        return flag;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Date getDate() {
        return date;
    }
}

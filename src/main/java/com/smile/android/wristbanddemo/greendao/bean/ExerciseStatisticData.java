/*
 * Stored totals of one exercise. The constructor takes every column; id, userName, exerciseCode,
 * exerciseType, exerciseSource and startTime are fixed after that, while the end time, totals,
 * speeds, stride, heart rates, climb and obtainTime have setters, so a record can be built first
 * and completed later.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Totals of one exercise; times in seconds. exerciseType 1 indoor run, 2 outdoor run, 3 outdoor cycle.
 */
public class ExerciseStatisticData {
    /**
     * id is a boxed Long; with userName and obtainTime it is one of the only columns that can be
     * null.
     */
    private Long id;
    private String userName;
    private int exerciseCode;
    private int exerciseType;
    private int exerciseSource;
    private long startTime;
    /**
     * endTime has a setter and startTime does not; nothing here checks that endTime is not earlier
     * than startTime.
     */
    private long endTime;
    /**
     * totalDuration is stored on its own and is not derived from startTime and endTime here, so
     * the values can disagree if only some of them are updated.
     */
    private int totalDuration;
    private int totalDistance;
    private int totalCalories;
    private int totalStep;
    /**
     * maxSpeed and averSpeed are doubles while the other totals are ints; this class computes
     * neither of them.
     */
    private double maxSpeed;
    private double averSpeed;
    /**
     * stride is set by the caller and is not derived from distance and steps here.
     */
    private int stride;
    /**
     * maxHrp and averHrp are set by the caller; no check keeps averHrp at or below maxHrp.
     */
    private int maxHrp;
    private int averHrp;
    private int totalClimb;
    /**
     * getObtainTime returns this same Date reference, so changing the returned object also changes
     * the record.
     */
    private Date obtainTime;

    public ExerciseStatisticData(Long id, String userName, int exerciseCode, int exerciseType, int exerciseSource, long startTime, long endTime, int totalDuration, int totalDistance, int totalCalories, int totalStep, double maxSpeed, double averSpeed, int stride, int maxHrp, int averHrp, int totalClimb, Date obtainTime) {
        this.id = id;
        this.userName = userName;
        this.exerciseCode = exerciseCode;
        this.exerciseType = exerciseType;
        this.exerciseSource = exerciseSource;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        this.totalDistance = totalDistance;
        this.totalCalories = totalCalories;
        this.totalStep = totalStep;
        this.maxSpeed = maxSpeed;
        this.averSpeed = averSpeed;
        this.stride = stride;
        this.maxHrp = maxHrp;
        this.averHrp = averHrp;
        this.totalClimb = totalClimb;
        this.obtainTime = obtainTime;
    }

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public int getExerciseCode() {
        return exerciseCode;
    }

    public int getExerciseType() {
        return exerciseType;
    }

    public int getExerciseSource() {
        return exerciseSource;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAverSpeed() {
        return averSpeed;
    }

    public void setAverSpeed(double averSpeed) {
        this.averSpeed = averSpeed;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getMaxHrp() {
        return maxHrp;
    }

    public void setMaxHrp(int maxHrp) {
        this.maxHrp = maxHrp;
    }

    public int getAverHrp() {
        return averHrp;
    }

    public void setAverHrp(int averHrp) {
        this.averHrp = averHrp;
    }

    public int getTotalClimb() {
        return totalClimb;
    }

    public void setTotalClimb(int totalClimb) {
        this.totalClimb = totalClimb;
    }

    public Date getObtainTime() {
        return obtainTime;
    }

    public void setObtainTime(Date obtainTime) {
        this.obtainTime = obtainTime;
    }
}

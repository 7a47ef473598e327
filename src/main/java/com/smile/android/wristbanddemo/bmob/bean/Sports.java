/*
 * Cloud step record stored through the Bmob SDK: six private fields with getter and setter pairs
 * and no other logic.
 */
package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 云端运动数据, one step record of a day (date is yyyyMMdd).
 */
public class Sports extends BmobObject {
    private String uid;
    /**
     * The Integer fields start as null, so unboxing any getter result before its setter has run
     * throws a NullPointerException.
     */
    private Integer date;
    /**
     * offset and date together place the steps in time; neither value is checked for range here.
     */
    private Integer offset;
    private Integer steps;
    private Integer distance;
    private Integer calory;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getCalory() {
        return calory;
    }

    public void setCalory(Integer calory) {
        this.calory = calory;
    }
}

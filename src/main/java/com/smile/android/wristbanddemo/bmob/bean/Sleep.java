/*
 * Cloud sleep record stored through the Bmob SDK: four private fields with getter and setter pairs
 * and no other logic.
 */
package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 云端睡眠数据, one sleep record of a day (date is yyyyMMdd).
 */
public class Sleep extends BmobObject {
    private String uid;
    /**
     * The Integer fields start as null, so unboxing a getter result before its setter has run
     * throws a NullPointerException.
     */
    private Integer date;
    private Integer minute;
    private Integer mode;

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

    public Integer getMinute() {
        return minute;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}

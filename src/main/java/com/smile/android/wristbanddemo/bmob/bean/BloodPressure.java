/*
 * Holds one cloud blood-pressure row for the user in uid. Its fields are boxed Integers, so each
 * may be null until set.
 */
package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobObject;

/**
 * 云端血压数据, one blood-pressure record of a day (date is yyyyMMdd).
 */
public class BloodPressure extends BmobObject {
    private String uid;
    /**
     * The date packs the day as year * 10000 + month * 100 + day, so day 9 of month 7 becomes
     * Y0709 after the year digits.
     */
    private Integer date;
    private Integer minute;
    private Integer lowValue;
    private Integer highValue;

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

    public Integer getLowValue() {
        return lowValue;
    }

    public void setLowValue(Integer lowValue) {
        this.lowValue = lowValue;
    }

    public Integer getHighValue() {
        return highValue;
    }

    public void setHighValue(Integer highValue) {
        this.highValue = highValue;
    }
}

/*
 * Stored heart rate sample of one exercise, linked to it by exerciseId; the constructor sets every
 * field and only getters read them.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * Heart rate sample of an exercise; timeStamp in seconds.
 */
public class ExerciseHrpData {
    private Long id;
    /**
     * exerciseId is a primitive long, so every sample carries some value, while id is a boxed Long
     * that can be null.
     */
    private long exerciseId;
    private long timeStamp;
    private int flag;
    private int hrpValue;
    private Date date;

    public ExerciseHrpData(Long id, long exerciseId, long timeStamp, int flag, int hrpValue, Date date) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.flag = flag;
        this.hrpValue = hrpValue;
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

    public int getHrpValue() {
        return hrpValue;
    }

    public Date getDate() {
        return date;
    }
}

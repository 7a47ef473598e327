/*
 * Stored memorandum slot: the constructor sets every field and only getters read them, so a
 * changed slot needs a new instance.
 */
package com.smile.android.wristbanddemo.greendao.bean;

/**
 * One memorandum slot (numbering 0..2); timeStamp in seconds, -1 when not set.
 */
public class MemorandumData {
    private Long id;
    private long timeStamp;
    private int numbering;
    private boolean isRemind;
    /**
     * content can be null; MemorandumSetActivity returns null content when a slot is cleared.
     */
    private String content;

    public MemorandumData(Long id, long timeStamp, int numbering, boolean isRemind, String content) {
        this.id = id;
        this.timeStamp = timeStamp;
        this.numbering = numbering;
        this.isRemind = isRemind;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getNumbering() {
        return numbering;
    }

    public boolean getIsRemind() {
        return isRemind;
    }

    public String getContent() {
        return content;
    }
}

package com.smile.android.wristbanddemo.view.AreaCode;

/**
 * One country or area with its calling code, its index group and whether it opens the group.
 */
public class AreaCode {
    private String area;
    private String code;
    private String groupName;
    private boolean top;

    public AreaCode(String area, String code) {
        this.area = area;
        this.code = code;
    }

    public String getArea() {
        return area;
    }

    public String getCode() {
        return code;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return "AreaCode{" + area + ", " + code + ", " + groupName + "}";
    }
}

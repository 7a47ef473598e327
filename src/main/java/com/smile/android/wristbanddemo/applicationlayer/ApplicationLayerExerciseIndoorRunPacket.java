/*
 * Decodes one indoor-run exercise record sent as bytes: a 7-byte header followed by a run of
 * fixed-size items, all of one kind. parseData reads the header into fields and picks the item
 * kind from the data-type byte. It then checks for protocol version 1 and an exact payload length,
 * copies each item into its own array and hands it to a per-kind parser. Each parser builds a bean
 * stamped with the header's year, month and day and appends it to that kind's list. Callers read
 * those lists through the getters after parseData returns true. Location-point items have no case
 * here and return false.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLayerExerciseIndoorRunPacket {

    private static final String TAG = "ApplicationLayerExerciseIndoorRunPacket";
    /**
     * Guards the Log.d calls; while it is true, the header and every parsed item are logged.
     */
    private static final boolean D = true;

    /**
     * These are the byte sizes of the header and of each item kind. parseData accepts data only
     * when its length equals 7 plus the item count times the size for the packet's type, so
     * changing one of these changes which lengths are accepted.
     */
    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
    private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;

    private byte mDataType = 0x00;
    private int mExerciseCode = 0;
    private byte mProtocolVersion;
    /**
     * Read from header byte 6 as a signed byte, so values from 0x80 up become negative.
     */
    private int mItemCount = 0;

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    /**
     * The four lists start empty and are only ever appended to, so a second parseData call on the
     * same object adds its items to those of the first.
     */
    private List<BeginBean> beginBeans = new ArrayList<>();
    private List<EndBean> endBeans = new ArrayList<>();
    private List<SportInfoBean> sportInfoBeans = new ArrayList<>();
    private List<HrpBean> hrpBeans = new ArrayList<>();

    /**
     * Returns false for an unknown data type, for a protocol version other than 1, or when the
     * payload length does not match the item count. The header fields are overwritten before any
     * of these checks, so they hold the new header even when it fails. An array shorter than 7
     * bytes throws at the header reads.
     */
    public boolean parseData(byte[] data){
        // parse the header of exercising.
        int startPos = 0;
        byte[] tempByte = null;

        // The date is bit-packed in bytes 0 and 1: the year offset sits in the top 7 bits of byte
        // 0, the month is split between the low bit of byte 0 (as bit 3) and the top 3 bits of
        // byte 1, and the day is the low 5 bits of byte 1. The masks strip the sign extension from
        // the byte shifts. For example, byte 0 with its low bit set and byte 1 = 0x45 give month 8
        // | 2 = 10 and day 5.
        mYear = (((data[0] >> 1) & 0x7F) + 2000);
        mMonth = (((data[0] << 3) & 0x08 | ((data[1] >> 5) & 0x07) & 0xFF) & 0x00FF);
        mDay = (data[1] & 0x1F);
        // Big-endian unsigned 16-bit value; the 0xFFFF mask drops the sign extension, so the bytes
        // 0x01, 0x2C give 300.
        mExerciseCode = ((data[2] << 8) & 0xFFFF | (data[3] & 0xFF) & 0xFFFF);
        mDataType = data[4];//参数类型，如ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN
        mProtocolVersion = data[5];//协议版本，如1
        mItemCount = data[6];//Item条目数

        if (D) {
            Log.d(TAG,"mYear = "+ mYear + ",mMonth = "+ mMonth + "mDay = "+ mDay + "mExerciseCode = "+mExerciseCode + "mDataType = "+ mDataType
                    + "mProtocolVersion" + mProtocolVersion + "mItemCount = "+ mItemCount);
        }
        //解析每条信息
        switch (mDataType){
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                // parse begin time.
                if (mProtocolVersion == 1) {
                    // The payload must be exactly mItemCount * 3 bytes: with 2 items the array
                    // must be 7 + 6 = 13 bytes long, and 12 or 14 is rejected before any item is
                    // parsed.
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                        return false;
                    }

                    //解析数据
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_BEGIN_LENGTH];
                        System.arraycopy(data,startPos + EXERCISE_HEADER_LENGTH,tempByte,0,ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_BEGIN_LENGTH);
                        parseBeginData(tempByte);
                        startPos += ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_BEGIN_LENGTH;
                    }
                }else{
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
                // parse sport info.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_SPORT_INFO_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_SPORT_INFO_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_SPORT_INFO_LENGTH);
                        parseExerciseParamData(tempByte);
                        startPos += ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_SPORT_INFO_LENGTH;
                    }
                }else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                // parse hrp data.
                if (mProtocolVersion == 1) {
                    // HRP items are 5 bytes each, so 3 samples need an array of 7 + 15 = 22 bytes.
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_HRP_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_HRP_LENGTH);
                        parseHrpData(tempByte);
                        startPos += ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_HRP_LENGTH;
                    }
                }else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_END:
                // parse end time.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_END_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_END_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_END_LENGTH);
                        parseEndData(tempByte);
                        startPos += ApplicationLayerExerciseIndoorRunPacket.EXERCISE_ITEM_END_LENGTH;
                    }
                }else{
                    Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;
            // Any data type without a case here, location points included, returns false with
            // nothing appended.
            default:
                return false;
        }
        return true;
    }

    private void parseBeginData(byte[] itemData){
        if (D) {
            Log.d(TAG,"itemData = "+ StringByteTrans.byte2HexStr(itemData));
        }
        // Item bytes 0-1 hold an unsigned big-endian minute value and byte 2 holds the second; for
        // example, 0x02, 0x1C, 0x1E give minute 540 and second 30.
        int mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF) ;
        int mSecond = (itemData[2] & 0xFF);

        BeginBean beginBean = new BeginBean(mYear,mMonth,mDay,mMinute,mSecond);
        beginBeans.add(beginBean);

        if (D) {
            Log.d(TAG,"mMinute = " + mMinute + ",mSecond = "+mSecond);
        }
    }

    /**
     * Same 3-byte layout as parseBeginData, but the bean goes to endBeans and the raw item bytes
     * are not logged.
     */
    private void parseEndData(byte[] itemData) {
        int mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF) ;
        int mSecond = (itemData[2] & 0xFF);

        EndBean endBean = new EndBean(mYear,mMonth,mDay,mMinute,mSecond);
        endBeans.add(endBean);

        if (D) {
            Log.d(TAG,"mMinute = " + mMinute + ",mSecond = "+mSecond);
        }
    }

    /**
     * An 8-byte item: minute (2 bytes, big-endian), second, flag, steps, distance, then calories
     * (2 bytes, big-endian). Steps and distance are single unsigned bytes, so each is 0 to 255 per
     * item, while the flag is passed on as a signed byte. For example, calories 0x01, 0x90 decode
     * to 400.
     */
    private void parseExerciseParamData(byte[] itemData) {
        int mMinute, mSecond, mStep, mDistance, mCalories;
        byte mFlag;
        mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF);
        mSecond = (itemData[2] & 0xFF);
        mFlag = itemData[3];
        mStep = (itemData[4] & 0xFF);
        mDistance = (itemData[5] & 0xFF);
        mCalories = (((itemData[6] <<8)& 0xFFFF) | (itemData[7] & 0xFF & 0x00FF) & 0xFFFF);

        SportInfoBean sportInfoBean = new SportInfoBean(mYear,mMonth,mDay,mMinute,mSecond,mFlag,mStep,mDistance,mCalories);
        sportInfoBeans.add(sportInfoBean);

        if (D) {
            Log.d(TAG,"mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = "+ mFlag
                    + ",mStep = "+ mStep + ",mDistance = " + mDistance + ",mCalories = "+ mCalories);
        }

    }

    /**
     * 5-byte item: minute (2 bytes), second, flag, HRP value. The value stays a signed byte here;
     * HrpBean.getmHrpValue reads it as 0 to 255.
     */
    private void parseHrpData(byte[] itemData) {
        int mMinute, mSecond;
        byte mFlag, mHrpValue;

        mMinute = (((itemData[0] << 8) & 0xFFFF) | (itemData[1] & 0xFF & 0x00FF) & 0xFFFF) ;
        mSecond = (itemData[2] & 0xFF);
        mFlag = itemData[3];
        mHrpValue = itemData[4];

        // Like the other item parsers, this takes its date from the fields parseData has just set,
        // so the parsers are only valid when called from within parseData.
        HrpBean hrpBean = new HrpBean(mYear,mMonth,mDay,mMinute,mSecond,mFlag,mHrpValue);
        hrpBeans.add(hrpBean);

        if (D) {
            Log.d(TAG, "mMinute = "+ mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mHrpValue = " + mHrpValue);
        }
    }


    public byte getmDataType() {
        return mDataType;
    }

    /**
     * The setters only overwrite header fields, and the next parseData call overwrites them again.
     */
    public void setmDataType(byte mDataType) {
        this.mDataType = mDataType;
    }

    public int getmExerciseCode() {
        return mExerciseCode;
    }

    public void setmExerciseCode(int mExerciseCode) {
        this.mExerciseCode = mExerciseCode;
    }

    public int getmYear() {
        return mYear;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getmDay() {
        return mDay;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }

    /**
     * The getters return the live lists, not copies, so any change a caller makes shows up in this
     * packet.
     */
    public List<BeginBean> getBeginBeans(){
        return beginBeans;
    }

    public List<EndBean> getEndBeans(){
        return endBeans;
    }

    public List<SportInfoBean> getSportInfoBeans(){
        return sportInfoBeans;
    }

    public List<HrpBean> getHrpBeans() {
        return hrpBeans;
    }
}

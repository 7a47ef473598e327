/*
 * Decodes one outdoor-cycle exercise record sent as bytes: a 7-byte header (packed date, exercise
 * code, data type, protocol version, item count), then a run of fixed-size items of one kind. The
 * kinds are begin and end timestamps (3 bytes each), location points (15 bytes) and HRP samples (5
 * bytes). parseData reads the header into fields, checks for protocol version 1 and an exact
 * payload length, then slices out each item and hands it to a per-kind parser. Each parser builds
 * a bean dated from the header and appends it to that kind's list, which callers read through the
 * getters once parseData returns true. Sport-info items have no case here and return false.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ApplicationLayerExerciseOutdoorCyclePacket {

    private static final String TAG = "ApplicationLayerExerciseOutdoorRunPacket";
    private static final boolean D = true;

    private static final int EXERCISE_HEADER_LENGTH = 7;
    private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;
    private static final int EXERCISE_ITEM_END_LENGTH = 3;
    private static final int EXERCISE_ITEM_HRP_LENGTH = 5;
    /**
     * Point items are 15 bytes each, so a packet with 4 points must be 7 + 60 = 67 bytes long.
     */
    private static final int EXERCISE_ITEM_POINT_LENGTH = 15;

    private byte mDataType = 0x00;
    private int mExerciseCode = 0;
    private int mItemCount = 0;
    private byte mProtocolVersion;

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    /**
     * The lists are only ever appended to, so parsing a second packet with the same object keeps
     * the first packet's items as well.
     */
    private List<BeginBean> beginBeans = new ArrayList<>();
    private List<EndBean> endBeans = new ArrayList<>();
    private List<PointBean> pointBeans = new ArrayList<>();
    private List<HrpBean> hrpBeans = new ArrayList<>();

    /**
     * Returns false for an unsupported data type, a protocol version other than 1, or a payload
     * length that is not the item count times the item size. The header fields are assigned before
     * any of these checks, so they change even when it fails. An array shorter than 7 bytes throws
     * during the header reads.
     */
    public boolean parseData(byte[] data){
        // parse the header of exercising.
        int startPos = 0;
        byte[] tempByte = null;

        // Same packed date as the indoor packet: the year offset is in the top 7 bits of byte 0,
        // the month takes its bit 3 from the low bit of byte 0 and its bits 0-2 from the top of
        // byte 1, and the day is the low 5 bits of byte 1. For example, a set low bit and 0x45
        // give month 10 and day 5.
        mYear = (((data[0] >> 1) & 0x7F) + 2000);
        mMonth = (((data[0] << 3) & 0x08 | ((data[1] >> 5) & 0x07) & 0xFF) & 0x00FF);
        mDay = (data[1] & 0x1F);
        mExerciseCode = ((data[2] << 8) & 0xFFFF | (data[3] & 0xFF) & 0xFFFF);
        mDataType = data[4];//参数类型，如ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN
        mProtocolVersion = data[5];//协议版本，如1
        // Read as a signed byte, so counts from 0x80 up become negative.
        mItemCount = data[6];//Item条目数

        if (D) {
            Log.d(TAG,"mYear = "+ mYear + ",mMonth = "+ mMonth + "mDay = "+ mDay + "mExerciseCode = "+mExerciseCode + "mDataType = "+ mDataType
                    + "mProtocolVersion" + mProtocolVersion + "mItemCount = "+ mItemCount);
        }

        switch (mDataType) {
            case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
                // parse begin time.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_BEGIN_LENGTH) {
                        return false;
                    }

                    //解析数据
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_BEGIN_LENGTH];
                        System.arraycopy(data,startPos + EXERCISE_HEADER_LENGTH,tempByte,0, ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_BEGIN_LENGTH);
                        parseBeginData(tempByte);
                        startPos += ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_BEGIN_LENGTH;
                    }
                }else{
                    Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;

            // Location points are decoded only in this case; nothing is appended until the length
            // check passes.
            case ApplicationLayer.PARAM_EXERCISE_DATA_POINT:
                // parse location points.
                if (mProtocolVersion == 1) {
                    // For example, with 2 points data must be exactly 7 + 30 = 37 bytes; any other
                    // length returns false before any point is parsed.
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_POINT_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_POINT_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_POINT_LENGTH);
                        parsePointData(tempByte);
                        startPos += ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_POINT_LENGTH;
                    }

                }else {
                    Log.e(TAG, "PARAM_EXERCISE_DATA_POINT,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;
            case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
                // parse hrp data.
                if (mProtocolVersion == 1) {
                    if (data.length - EXERCISE_HEADER_LENGTH != mItemCount * EXERCISE_ITEM_HRP_LENGTH) {
                        return false;
                    }
                    for (int i = 0; i < mItemCount; i++) {
                        tempByte = new byte[ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_HRP_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_HRP_LENGTH);
                        parseHrpData(tempByte);
                        startPos += ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_HRP_LENGTH;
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
                        tempByte = new byte[ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_END_LENGTH];
                        System.arraycopy(data, startPos + EXERCISE_HEADER_LENGTH, tempByte, 0, ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_END_LENGTH);
                        parseEndData(tempByte);
                        startPos += ApplicationLayerExerciseOutdoorCyclePacket.EXERCISE_ITEM_END_LENGTH;
                    }
                }else{
                    Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = " + mProtocolVersion);
                    return false;
                }
                break;

            // Any unhandled type, sport info included, ends here and appends nothing.
            default:
                return false;
        }
        return true;
    }

    private void parseBeginData(byte[] itemData){
        // Item bytes 0-1 are an unsigned big-endian minute value and byte 2 is the second, stamped
        // with the header date from parseData.
        int mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF) ;
        int mSecond = (itemData[2] & 0xFF);

        BeginBean beginBean = new BeginBean(mYear,mMonth,mDay,mMinute,mSecond);
        beginBeans.add(beginBean);
    }

    /**
     * Same layout as a begin item; the bean is stored in endBeans.
     */
    private void parseEndData(byte[] itemData) {
        int mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF) ;
        int mSecond = (itemData[2] & 0xFF);

        EndBean endBean = new EndBean(mYear,mMonth, mDay,mMinute,mSecond);
        endBeans.add(endBean);
    }

    /**
     * Layout: minute (2 bytes, big-endian), second, flag, latitude in bytes 4-7, longitude in
     * bytes 8-11, altitude in bytes 12-13, speed in byte 14.
     */
    private void parsePointData(byte[] itemData) {
        int mMinute, mSecond;
        byte mFlag;
        int mLatDirection, mLonDirection;
        double mLonDegree,mLonMinHig,mLonMinLow,mLon2Double;
        double mLatDegree,mLatMinHig,mLatMinLow,mLat2Double;

        mMinute = ((itemData[0] << 8) & 0xFFFF | (itemData[1] & 0xFF) & 0xFFFF);
        mSecond = (itemData[2] & 0xFF);
        mFlag = itemData[3];

        // Byte 4 is whole degrees (0 to 255). Byte 5 packs the hemisphere in its top bit (0 for N,
        // 1 for S) and whole minutes (0 to 63) in bits 6-1. Its bit 0, followed by bytes 6-7,
        // forms a 17-bit fraction of a minute, 0 to 131071, in hundred-thousandths. For example,
        // bytes 0x16, 0x3C, 0xC3, 0x50 give 22 degrees N, 30 minutes and a fraction of 50000.
        mLatDegree = (itemData[4] & 0xFF);
        mLatDirection = (((itemData[5] & 0x80) == 0) ? 'N' : 'S');
        mLatMinHig = ((itemData[5] & 0x7E) >> 1);
        mLatMinLow = (((itemData[5] & 0x01) << 16) | (((itemData[6] & 0xFF)<< 8) & 0xFFFF) | (itemData[7] & 0xFF)& 0x00FFFFFF);
        // Converts minutes to degrees: (50000 / 100000.0 + 30) / 60 = 0.508333..., which is then
        // added to the degrees and rounded half-up to 6 places, giving 22.508333 for the example
        // above.
        mLat2Double = ((mLatMinLow / 100000.0) + mLatMinHig)/60;
        mLat2Double = new BigDecimal(Double.valueOf(mLatDegree + mLat2Double)).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留6位
        // The sign is applied after rounding, so a southern value is rounded by its magnitude;
        // byte 5 = 0xBC in the example gives -22.508333.
        if(mLatDirection != 'N'){mLat2Double = -mLat2Double;}

        if (D) {
            Log.e(TAG, "MapLocaion:LatDirection = " + mLatDirection + ",LatDegree = " + mLatDegree +",LatMinHig = " + mLatMinHig +",LatMinLow = " + mLatMinLow);
        }

        // Bytes 8-11 use the latitude layout, with the top bit of byte 9 choosing E (0) or W (1)
        // and a W value ending negative.
        mLonDegree = (itemData[8] & 0xFF);
        mLonDirection = (((itemData[9] & 0x80) == 0) ? 'E' : 'W');
        mLonMinHig = ((itemData[9] & 0x7E) >> 1);
        mLonMinLow = (((itemData[9] & 0x01) << 16) | (((itemData[10] & 0xFF) << 8) & 0xFFFF) | (itemData[11] & 0xFF)& 0x00FFFFFF);
        mLon2Double = ((mLonMinLow / 100000.0) + mLonMinHig)/60;
        mLon2Double = new BigDecimal(Double.valueOf(mLonDegree + mLon2Double)).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留6位
        if(mLonDirection != 'E'){mLon2Double = -mLon2Double;}

        if (D) {
            Log.e(TAG, "MapLocation:LonDirection = " + mLonDirection + ",LonDegree = " + mLonDegree +",LonMinHig = " + mLonMinHig +",LonMinLow = " + mLonMinLow);
        }

        // Unsigned 16-bit big-endian value; the final 0xFFFF mask removes the sign extension of
        // byte 12, so 0x01, 0x2C give 300.
        int mAltitude = ((itemData[12] << 8) | (itemData[13] & 0xFF)) & 0xFFFF;

        // Speed is one unsigned byte, 0 to 255.
        int mSpeed = itemData[14] & 0xFF;


        // The call passes longitude before latitude; keep this order if either argument changes.
        PointBean pointBean = new PointBean(mYear,mMonth,mDay,mMinute,mSecond,mFlag,mLon2Double,mLat2Double,mAltitude,mSpeed);
        pointBeans.add(pointBean);
    }

    /**
     * The HRP value stays a signed byte here; HrpBean.getmHrpValue reads it as 0 to 255.
     */
    private void parseHrpData(byte[] itemData) {
        int mMinute, mSecond;
        byte mFlag, mHrpValue;

        // The minute is an unsigned big-endian value from bytes 0-1, as in the other item kinds.
        mMinute = (((itemData[0] << 8) & 0xFFFF) | (itemData[1] & 0xFF & 0x00FF) & 0xFFFF) ;
        mSecond = (itemData[2] & 0xFF);
        mFlag = itemData[3];
        mHrpValue = itemData[4];

        // The date comes from the header fields, so this parser only yields correct dates when
        // called from within parseData.
        HrpBean hrpBean = new HrpBean(mYear,mMonth,mDay,mMinute,mSecond,mFlag,mHrpValue);
        hrpBeans.add(hrpBean);
    }

    public byte getmDataType() {
        return mDataType;
    }

    /**
     * Header setters only change the fields; the next parseData call overwrites them.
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
     * The getters return the live lists rather than copies, so a caller's changes affect this
     * packet.
     */
    public List<BeginBean> getBeginBeans(){
        return beginBeans;
    }

    public List<EndBean> getEndBeans(){
        return endBeans;
    }

    public List<PointBean> getPointBeans() {
        return pointBeans;
    }

    public List<HrpBean> getHrpBeans() {
        return hrpBeans;
    }
}

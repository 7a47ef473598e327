/*
 * Decodes one outdoor-run exercise packet from a wristband: a 7-byte header with the date,
 * exercise code, data type, protocol version and item count, followed by fixed-size items that are
 * all of one kind. parseData reads the header into fields, checks the version and the total
 * length, then cuts out each item and passes it to the parser for that type. Each item parser
 * builds a bean stamped with the header's year, month and day and appends it to that type's list.
 * Nothing here clears the lists, so repeated parseData calls on one instance add up items, while
 * the header fields keep only the latest packet's values.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.util.Log;

import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ApplicationLayerExerciseOutdoorRunPacket {

	private static final String TAG = ApplicationLayerExerciseOutdoorRunPacket.class.getSimpleName();
	/**
	 * Only the logs guarded by if(D) depend on this flag; the bare Log.w and Log.d calls always
	 * run.
	 */
	private static final boolean D = true;

	/**
	 * Every item length below includes the 3-byte minute/second stamp that starts each item kind.
	 */
	private static final int EXERCISE_HEADER_LENGTH = 7;// 公用头部有7个字节
	private static final int EXERCISE_ITEM_BEGIN_LENGTH = 3;// 开始有3个字节
	private static final int EXERCISE_ITEM_END_LENGTH = 3;// 结束有3个字节
	private static final int EXERCISE_ITEM_POINT_LENGTH = 15;// 点有15个字节
	private static final int EXERCISE_ITEM_SPORT_INFO_LENGTH = 8;// 运动信息有8个字节
	private static final int EXERCISE_ITEM_HRP_LENGTH = 5;// 心率和压力有5个字节

	private byte mDataType = 0;//数据类型
	private int mExerciseCode = 0;//2字节
	private int mYear = 0;//年
	private int mMonth = 0;//月
	private int mDay = 0;//日
	private byte mProtocolVersion;//协议版本
	private int mItemCount= 0;//包含条目的个数

	private List<BeginBean> beginBeans = new ArrayList<BeginBean>();//开始list
	private List<EndBean> endBeans = new ArrayList<EndBean>();//结束list
	private List<PointBean> pointBeans = new ArrayList<PointBean>();//点list
	private List<SportInfoBean> sportInfoBeans = new ArrayList<SportInfoBean>();//运动信息list
	private List<HrpBean> hrpBeans = new ArrayList<HrpBean>();//心率和压力list

	/**
	 * Returns false on an unknown data type, a protocol version other than 1, or a length that is
	 * not exactly header plus itemCount times the item size. Every such check runs before the item
	 * loop, so a rejected packet adds nothing to the lists.
	 */
	public boolean parseData(byte[] data) {
		// The top seven bits of byte 0 are the year as an offset from 2000.
		mYear = 	(data[0]>>1  	& 0x7F) + 2000;
		// Month spans two bytes: bit 0 of byte 0 becomes bit 3, and the top three bits of byte 1
		// become bits 2..0. With byte 0 ending in 1 and byte 1 = 0x45, month = 8|2 = 10, and the
		// day on the next line is 0x45 & 0x1F = 5.
		mMonth =  (data[0]<<3	&0x0008|data[1]>>5	&0x0007)	&0x000F;
		mDay = 		(data[1]		&0x001F);
		// Big-endian 16-bit value; the masks undo Java's sign extension of the bytes, so the range
		// is 0..65535.
		mExerciseCode= (data[2]<<8					&0xFFFF|data[3]		&0x00FF) 										&0xFFFF;
		mDataType = data[4];
		mProtocolVersion = data[5];
		mItemCount = data[6];

		Log.w(TAG, "mYear = "+mYear+",mMonth = "+mMonth+",mDay = "+mDay+",mExerciseCode = "+mExerciseCode+
				",mDataType = "+mDataType+",mProtocolVersion"+mProtocolVersion+",mItemCount = "+mItemCount);

		// The cases compare against data-type constants from ApplicationLayer; one packet carries
		// items of only the matching kind.
		switch (mDataType) {
			case ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN:
				if(D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN");
				if(mProtocolVersion == 1){
					// For example, 4 begin items need a 7 + 4*3 = 19 byte packet; any other length
					// is rejected.
					if(data.length-EXERCISE_HEADER_LENGTH  != mItemCount*EXERCISE_ITEM_BEGIN_LENGTH){return false;}
					for(int i=0;i<mItemCount;i++){
						byte[] itemData = new byte[EXERCISE_ITEM_BEGIN_LENGTH];
						// Item i starts at 7 + i*3, so the second item occupies bytes 10..12.
						System.arraycopy(data,EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_BEGIN_LENGTH,itemData,0,EXERCISE_ITEM_BEGIN_LENGTH);
						parseBeginData(itemData);
					}
				}else{
					if(D) Log.e(TAG, "PARAM_EXERCISE_DATA_BEGIN,protocol version is error,protocol = "+mProtocolVersion);
					return false;
				}
				break;
			case ApplicationLayer.PARAM_EXERCISE_DATA_END:
				if(D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_END");
				if(mProtocolVersion == 1){
					if(data.length-EXERCISE_HEADER_LENGTH  != mItemCount*EXERCISE_ITEM_END_LENGTH){return false;}
					for(int i=0;i<mItemCount;i++){
						byte[] itemData = new byte[EXERCISE_ITEM_END_LENGTH];
						System.arraycopy(data,EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_END_LENGTH,itemData,0,EXERCISE_ITEM_END_LENGTH);
						parseEndData(itemData);
					}
				}else{
					if(D) Log.e(TAG, "PARAM_EXERCISE_DATA_END,protocol version is error,protocol = "+mProtocolVersion);
					return false;
				}
				break;
			case ApplicationLayer.PARAM_EXERCISE_DATA_POINT:
				if(D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_POINT");
				if(mProtocolVersion == 1){
					// Point items are 15 bytes, so a packet with 2 points must be exactly 7 + 30 =
					// 37 bytes long.
					if(data.length-EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_POINT_LENGTH){return false;}
					for(int i=0;i<mItemCount;i++){
						byte[] itemData = new byte[EXERCISE_ITEM_POINT_LENGTH];
						System.arraycopy(data,EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_POINT_LENGTH,itemData,0,EXERCISE_ITEM_POINT_LENGTH);
						parsePointData(itemData);
					}
				}else{
					if(D) Log.e(TAG, "PARAM_EXERCISE_DATA_POINT,protocol version is error,protocol = "+mProtocolVersion);
					return false;
				}
				break;
			case ApplicationLayer.PARAM_EXERCISE_DATA_HRP:
				if(D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_HRP");
				if(mProtocolVersion == 1){
					if(data.length-EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_HRP_LENGTH){return false;}
					for(int i=0;i<mItemCount;i++){
						byte[] itemData = new byte[EXERCISE_ITEM_HRP_LENGTH];
						System.arraycopy(data,EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_HRP_LENGTH,itemData,0,EXERCISE_ITEM_HRP_LENGTH);
						parseHrpData(itemData);
					}
				}else{
					if(D) Log.e(TAG, "PARAM_EXERCISE_DATA_HRP,protocol version is error,protocol = "+mProtocolVersion);
					return false;
				}
				break;
			case ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO:
				if(D) Log.w(TAG, "mDataType == ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO");
				if(mProtocolVersion == 1){
					if(data.length-EXERCISE_HEADER_LENGTH != mItemCount*EXERCISE_ITEM_SPORT_INFO_LENGTH){return false;}
					for(int i=0;i<mItemCount;i++){
						byte[] itemData = new byte[EXERCISE_ITEM_SPORT_INFO_LENGTH];
						System.arraycopy(data,EXERCISE_HEADER_LENGTH+i*EXERCISE_ITEM_SPORT_INFO_LENGTH,itemData,0,EXERCISE_ITEM_SPORT_INFO_LENGTH);
						parseExerciseParamData(itemData);
					}
				}else{
					if(D) Log.e(TAG, "PARAM_EXERCISE_DATA_SPORT_INFO,protocol version is error,protocol = "+mProtocolVersion);
					return false;
				}
				break;
			default:
				if(D) Log.d(TAG, "mDataType != all");
				return false;
		}
		return true;
	}

	private void parseBeginData(byte[] data){
		// The minute is a big-endian 16-bit count and the second is one unsigned byte; bytes 0x02
		// 0x1C 0x1E give minute 540, second 30.
		int mMinute	= 		(data[0] << 8		&0xFFFF			| 		data[1]	&0x00FF)   &0xFFFF;			//分
		int mSecond	= 		(data[2]	&0xFF);																	//秒
		Log.w(TAG, "parseBeginData,mMinute = "+ mMinute +",mSecond = "+ mSecond);

		BeginBean mBeginBean = new BeginBean(mYear,mMonth,mDay, mMinute,mSecond);
		beginBeans.add(mBeginBean);
	}

	private void parseEndData(byte[] data){
		// Same 3-byte layout as a begin item.
		int mMinute	= 		(data[0] << 8		&0xFFFF			| 		data[1]	&0x00FF)   &0xFFFF;			//分
		int mSecond	= 		(data[2]	&0xFF);																	//秒
		Log.w(TAG, "parseEndData,mMinute = "+ mMinute +",mSecond = "+ mSecond);

		EndBean mEndBean = new EndBean(mYear,mMonth,mDay, mMinute,mSecond);
		endBeans.add(mEndBean);
	}

	private void parsePointData(byte[] data){
		int mMinute	= 		(data[0] << 8		&0xFFFF			| 		data[1]	&0x00FF)   &0xFFFF;			//分
		int mSecond	= 		(data[2]	&0xFF);																	//秒
		// Bytes 4..7 hold latitude and bytes 8..11 longitude, in the same format: a whole-degree
		// byte, then a direction bit, 6 bits of whole minutes and a 17-bit fraction of a minute in
		// units of 1/100000.
		byte mFlag = data[3];
		double mLat;
		// Bit 7 of the second latitude byte is the hemisphere, kept as the char code 'N' or 'S' in
		// an int.
		int LatDirection =	(data[5] &0x80) == 0 ? 'N' : 'S';
		double LatDegree	=		(data[4]						&0xFF);
		double LatMinHig =		((data[5]		&0x7E) >> 1);
		// Bit 0 of byte 5 becomes bit 16 above bytes 6 and 7, so the fraction runs from 0 to
		// 131071.
		double LatMinLow =		((data[5]	&0x01)<<16 |	(data[6]	&0XFF)<<8 |		data[7]&0xFF);
		double mLon;
		int LonDirection = (data[9] &0x80) == 0 ? 'E' : 'W';
		double LonDegree = (data[8]&0xFF);
		double LonMinHig = ((data[9]&0x7E) >> 1);
		double LonMinLow = ((data[9]&0x01)<<16 | (data[10]&0XFF)<<8 | data[11]&0xFF);

		// Example: degree byte 0x1F (31), byte 5 = 0x3D (north, 30 minutes, bit 0 set) and bytes
		// 6..7 = 0 give a fraction of 65536, so 31 + (30 + 0.65536)/60 ≈ 31.5109227.
		mLat = LatDegree + (LatMinHig + LatMinLow/100000)/60;
		BigDecimal bd=new BigDecimal(mLat);
		// Rounded half-up to 6 decimals, so the example above becomes 31.510923.
		mLat = bd.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

		// South latitudes become negative.
		if(LatDirection != 'N'){
			mLat = -mLat;
		}
		Log.w(TAG, "parsePointData:LatDirection = " +LatDirection+",LatDegree = "+LatDegree+",LatMinHig = "+LatMinHig+",LatMinLow = "+LatMinLow+",mLat = "+mLat);

		// Same conversion as latitude; only 'E' stays positive, so any set direction bit gives a
		// negative (west) longitude.
		mLon = LonDegree + (LonMinLow/100000+LonMinHig)/60;
		bd=new BigDecimal(mLon);
		mLon = bd.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

		if(LonDirection != 'E'){
			mLon = -mLon;
		}
		Log.w(TAG, "parsePointData:LonDirection = " +LonDirection+",LonDegree = "+LonDegree+",LonMinHig = "+ LonMinHig +",LonMinLow = "+ LonMinLow +",mLon = "+mLon);


		// Unsigned big-endian 16-bit altitude, 0..65535.
		int mAltitude =(data[12]<<8|data[13]&0xFF)&0xFFFF;
		// Speed is one unsigned byte, 0..255.
		int mSpeed = data[14] &0xFF;
		Log.w(TAG, "parsePointData,mMinute = "+ mMinute +",mSecond = "+ mSecond +
				"mAltitude = "+mAltitude+",mSpeed = "+mSpeed);

		PointBean mPointBean = new PointBean(mYear,mMonth,mDay,mMinute,mSecond,mFlag,
				mLon,mLat,mAltitude,mSpeed);
		pointBeans.add(mPointBean);
	}

	private void parseHrpData(byte[] data){
		int mMinute	= 		(data[0] << 8		&0xFFFF			| 		data[1]	&0x00FF)   &0xFFFF;			//分
		int mSecond	= 		(data[2]	&0xFF);																//秒
		// The flag byte is stored raw in the bean, as in the point and sport-info items.
		byte mFlag =	data[3];
		// A signed byte here; HrpBean.getmHrpValue reads it as 0 to 255.
		byte mHR =		data[4];

		HrpBean mHrpBean = new HrpBean(mYear,mMonth,mDay, mMinute, mSecond,mFlag, mHR);
		hrpBeans.add(mHrpBean);
	}

	/**
	 * 解析运动信息数据
	 */
	private void parseExerciseParamData(byte[] data) {
		Log.d(TAG, "itemData = "+ StringByteTrans.byte2HexStr(data));
		// Sport-info items are 8 bytes: the 3-byte time stamp, a flag, then step, distance and
		// calories.
		int mMinute	= 		(data[0] << 8		&0xFFFF			| 		data[1]	&0x00FF)   &0xFFFF;						//分
		int mSecond	= 		(data[2]	&0xFF);																							//秒

		byte mFlag = data[3];
		// Step and distance are single unsigned bytes, so each is 0..255 per item.
		int mStep = 		data[4]&0xFF;
		int mDistance = 	data[5]&0xFF;
		// Calories is big-endian and unsigned; bytes 0x01 0x2C give 300.
		int mCalories = 		(data[6]<<8											& 0xFFFF	|			data[7]						& 0x00FF) 			&  0xFFFF;

		Log.w(TAG, "parsePointData:mMinute = " + mMinute + ",mSecond = " + mSecond + ",mFlag = " + mFlag + ",mStep = " + mStep+
				"mDistance = " + mDistance + ",mCalories = " + mCalories);


		SportInfoBean bean = new SportInfoBean(mYear, mMonth, mDay,  mMinute,mSecond,  mFlag,mStep,mDistance,mCalories);
		sportInfoBeans.add(bean);
	}


	public byte getmDataType() {
		return mDataType;
	}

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
	 * The list object itself is returned, so items added by later parseData calls show up in a
	 * list a caller already holds.
	 */
	public List<BeginBean> getBeginBeans() {
		return beginBeans;
	}

	public List<EndBean> getEndBeans() {
		return endBeans;
	}

	public List<PointBean> getPointBeans() {
		return pointBeans;
	}

	public List<SportInfoBean> getSportInfoBeans() {
		return sportInfoBeans;
	}

	public List<HrpBean> getHrpBeans() {
		return hrpBeans;
	}

}

/*
 * Turns wristband exercise packets into stored database rows and session totals, and also provides
 * display figures, track filters and coordinate helpers. The three calc*Data entry points read a
 * packet's data type and exercise code and resolve the statistics row id, reusing lastExerciseId
 * while the code repeats. They then hand each bean to calcBeginData, calcSportInfoData,
 * calcHrpData, calcPointData or calcEndData, which write through GlobalGreenDAO. Non-begin packets
 * are refused when no row exists, so the begin packet, whose handler creates the row, has to
 * arrive first. An end packet clears the cached id and totals the stored rows on a background
 * thread. The other methods build display beans from stored rows, rewrite lists of
 * LAT/LON/TimeStamp maps in place, and format times and paces.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseIndoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorCyclePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorRunPacket;
import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, reached through getInstance. Its fields carry state from call to call: the
 * cached exercise code and id used by the packet dispatchers, hrCounter for calcHrData,
 * calcOldAltitude for calcAltitudeData, and the debounce pair for debounceAlgorithm. Interleaved
 * sessions or filter runs on the instance therefore share that state.
 */
public class ExerciseCalculationUtils {
	
	//speed limits
	private final int MAXSPEED = 30;
	/**
	 * Speed caps for optimalPointByLimitingFilter. Each cap is compared with getDistance metres
	 * divided by the gap between two TimeStamp values. MAXSPEED is the fallback when the type
	 * names neither run nor bike.
	 */
	private final int RUNSPEED = 10;
	private final int BIKESPEED = 20;
	//filter type 
	public final byte RANGE_FILTER_TYPE_LIMIT = 0x01;
	/**
	 * Values for the type argument of optimalPointByLimitingFilter. RUN selects RUNSPEED and BIKE
	 * selects BIKESPEED; LIMIT, like any other value, leaves MAXSPEED. They are final fields with
	 * constant initialisers, so they can serve as case labels there.
	 */
	public final byte RANGE_FILTER_TYPE_RUN = 0x02;
	public final byte RANGE_FILTER_TYPE_BIKE = 0x03;
	private static final String TAG = "ExerciseCalculationUtils";
	private static final boolean D = true;
	
	/**
	 * Multiplier applied to the configured weight and the summed distance to get cycling calories,
	 * in both calcEndData and calcCurOutdoorCycleShow. For weight 60 and distance 1000, the
	 * product 60*1000*0.6142 truncates to 36852.
	 */
	public static final double RUN_CYCLING_K = 0.6142;
	public static final double RUN_RUN_K = 1.036;
	public static final double RUN_WALK_K = 0.8214;
	
	/**
	 * Holder for the one instance; getInstance creates it on first use.
	 */
	private static ExerciseCalculationUtils calculationUtils;
	
	/**
	 * Number of heart-rate samples folded into calcHrData's running average so far. It counts
	 * across every call on the shared instance.
	 */
	private int hrCounter = 0; 
	/**
	 * Previous altitude for calcAltitudeData. The value -1.0 means there is none yet, so the first
	 * call only stores its sample. A real reading of exactly -1.0 is treated the same way by the
	 * next call.
	 */
	private double calcOldAltitude = -1.0;
	
	/**
	 * Context from the first getInstance call. It is used for preference reads and writes and for
	 * the Play services check.
	 */
	private Context context;

	/**
	 * Database access object used by every save and load in this class.
	 */
	private GlobalGreenDAO mGlobalGreenDAO = GlobalGreenDAO.getInstance();
	
	/**
	 * Splits a pace held as decimal minutes into whole minutes and seconds, truncating both, then
	 * formats them with form, which must take two integer arguments. With form "%d:%02d", 5.75
	 * gives "5:45", and 5.999 gives "5:59" because the seconds are cut, not rounded.
	 */
	public static String showStrPace(String form,double calcSpeed){
		int speedMinute = (int)calcSpeed;
		int speedSecond = (int)((calcSpeed-speedMinute)*60);
		Log.d(TAG, "calcSpeed = " + calcSpeed+",speedMinute = "+speedMinute+",speedSecond = "+speedSecond);
		
		return String.format(form, speedMinute,speedSecond);
	}
		
	/**
	 * Creates the instance lazily. Once it exists, the context argument of later calls is ignored
	 * and the first context stays in use.
	 */
	public static ExerciseCalculationUtils getInstance(Context context){
		if(calculationUtils == null){
			calculationUtils = new ExerciseCalculationUtils(context);
		}
		return calculationUtils;
	}
	  
	private ExerciseCalculationUtils(Context context){
		this.context = context;
	}
	
	/**
	 * Folds one altitude sample into running totals that the caller owns. It returns them as a
	 * list of boxed doubles: index 0 ascent, 1 fall, 2 net change. With a previous sample of 100,
	 * now 103 and ascent 5, the result is ascent 8, fall unchanged and net +3; a following 101
	 * adds 2 to fall and brings net to +1. The caller must pass the returned values back in on the
	 * next call.
	 */
	public List calcAltitudeData(double nowAltitude,double ascent, double fall, double altitudeChange){
		
		if( calcOldAltitude != -1.0){
			//calc altitude change, ascent, fall 
			//rise
			if(nowAltitude>calcOldAltitude){
				ascent = ascent+(nowAltitude-calcOldAltitude);
			//fall
			}else if(nowAltitude<calcOldAltitude){
				fall = fall+(calcOldAltitude-nowAltitude);
			}
			// The net total moves by exactly the ascent gained minus the fall gained in this step,
			// so it keeps its sign.
			altitudeChange = altitudeChange + (nowAltitude-calcOldAltitude);
		}
		
		// Stored after the comparison so that the next call measures against this sample.
		calcOldAltitude = nowAltitude;
		
		List ret = new ArrayList();
		ret.add(0, ascent);
		ret.add(1, fall);
		ret.add(2, altitudeChange);
		
		return ret;
	}
	
	/**
	 * Incremental mean over integers: with n samples including this one, it returns ((n-1)*oldHr +
	 * curHr)/n, where oldHr stands for the mean so far. With two earlier samples, oldHr 80 and
	 * curHr 90, n is 3 and the result is 250/3 = 83; the integer division truncates at every step.
	 * On the first call n is 1, so curHr comes back unchanged.
	 */
	public int calcHrData(int curHr, int oldHr,int maxHr,int aveHr){
		
		
		int tempHrCounter = hrCounter;
		tempHrCounter++;
		
		int tempHr = (tempHrCounter-1)*oldHr;
		tempHr += curHr;
		tempHr = tempHr/tempHrCounter; 
		
		// The count is committed only after the average is computed, so the next call weights
		// oldHr by the right number of samples.
		hrCounter = tempHrCounter;
		
		return tempHr;
	}
	
	/**
	 * Distance gained since originalDistance, divided by the steps and multiplied by 3. For 1000
	 * total, 0 original and 1500 steps it gives 2.0. The division is done in double arithmetic, so
	 * zero steps gives an infinite or NaN value instead of an exception.
	 */
	public double calcSpeed1(int totalStep, double totalDistance, double originalDistance){
		
		return ((totalDistance-originalDistance)/totalStep)*3;
	}
	
	/**
	 * Steps per unit of distance gained since originalDistance, multiplied by 16; 1500 steps over
	 * 1000 gives 24.0. When the distance gained is zero, it returns 0.0 instead of dividing by
	 * zero.
	 */
	public double calcSpeed(int totalStep, double totalDistance, double originalDistance){
		
		double calcDistance = totalDistance-originalDistance;
		double calcSpeed = 0.0;
		
		if(calcDistance != 0){
			calcSpeed = (totalStep/calcDistance)*16;
		}
		
		return calcSpeed;
	}
	
	/**
	 * Returns [average, max, min]. The average comes from the session totals as distance per step
	 * times 3, while max and min are widened by nowSpeed. The caller passes in its current
	 * extremes, so min must start high enough for the first real speed to lower it. Zero steps
	 * gives an infinite or NaN average.
	 */
	public List calcSpeed1Data(double nowSpeed,double maxSpeed,double minSpeed,int totalStep,double totalDistance){
		double aveSpeed = (totalDistance/totalStep)*3;
		
		if(nowSpeed>maxSpeed){
			maxSpeed = nowSpeed;
		}
		if(nowSpeed<minSpeed){
			minSpeed = nowSpeed;
		}
		
		List ret = new ArrayList();
		ret.add(0, aveSpeed);
		ret.add(1, maxSpeed);
		ret.add(2, minSpeed);
		
		return ret;
	}
	
	/**
	 * Same shape as calcSpeed1Data, but index 0 is steps over total distance times 16. It is
	 * computed in double because totalDistance is a double: 1500 steps over 1000 gives 24.0, and a
	 * zero distance gives infinity or NaN.
	 */
	public List calcSpeedData(double nowSpeed,double maxSpeed,double minSpeed,int totalStep,double totalDistance){
		double calcSpeed = (totalStep/(totalDistance))*16;
		
		if(nowSpeed>maxSpeed){
			maxSpeed = nowSpeed;
		}
		if(nowSpeed<minSpeed){
			minSpeed = nowSpeed;
		}
		
		List ret = new ArrayList();
		ret.add(0, calcSpeed);
		ret.add(1, maxSpeed);
		ret.add(2, minSpeed);
		
		return ret;
	}
	
	/**
	 * Formats a whole-number change with an explicit sign: 12 gives "+12", 0 gives "+0" and -5
	 * gives "-5". The value -1 is taken as no data and also shows "+0", so a change of exactly -1
	 * displays as "+0".
	 */
	public String showAltitudeChange(int altitudeChange){
		String strAltitudeChange = null;
		if(altitudeChange != -1){
			if(altitudeChange>=0){
				strAltitudeChange = "+"+altitudeChange;
			}else{
				strAltitudeChange = "-"+Math.abs(altitudeChange);
			}
		}else{
			strAltitudeChange = "+0";
		}
		return strAltitudeChange;
	}

	/**
	 * Formats a count of seconds as HH:MM:SS. The seconds are first turned into milliseconds, then
	 * the hour, minute and second fields are taken off in turn. For example, 3725 gives 1 hour, 2
	 * minutes and 5 seconds, which is "01:02:05".
	 */
	public String showTimeCount(long numTime){
		
		
		numTime = numTime*1000;
		Log.w(TAG, "numTime = "+numTime);
		long hour = 0;
		long minute = 0;

		
		String strTime = "00:00:00";
		// This is 100 hours in milliseconds. From there on the hour would need three digits, so
		// the method shows 00:00:00 instead.
		if(numTime>=1000*3600*100){
			
			strTime = "00:00:00";
		}else{
			hour = numTime/(3600*1000);
			String strHour = "0"+hour;
			// Prefixing "0" and keeping the last two characters pads single digits (5 becomes
			// "05") and leaves two-digit values as they are.
			strHour = strHour.substring(strHour.length()-2, strHour.length());
			
			minute = (numTime-hour*(3600*1000))/(60*1000);
			
			String strMinute = "0"+minute;
			strMinute = strMinute.substring(strMinute.length()-2, strMinute.length());
			
			long second = (numTime-hour*(3600*1000)-minute*(60*1000))/1000;
			String strSecond = "0"+second;
			System.out.println("sec="+strSecond);
			
			strSecond = strSecond.substring(strSecond.length()-2, strSecond.length());
			
			strTime = strHour + ":" + strMinute + ":" + strSecond ;
		}
		
		Log.w(TAG, "strTime = "+strTime);
		return strTime;
	}
	
	/**
	 * Great-circle distance in metres by the spherical law of cosines, on a sphere of radius 6371
	 * km, after converting degrees to radians. Two points one degree of latitude apart on the same
	 * meridian come out near 111 km.
	 */
	public double getDistance(LatLng latlng1, LatLng latlng2) {
		  double radLat1 = latlng1.latitude*(Math.PI/180.0);
		  double radLat2 = latlng2.latitude*(Math.PI/180.0);
		  double radLon1 = latlng1.longitude*(Math.PI/180.0);
		  double radLon2 = latlng2.longitude*(Math.PI/180.0);
		  double s = Math.acos(Math.sin(radLat1)*Math.sin(radLat2)+
		  Math.cos(radLat1)*Math.cos(radLat2)*Math.cos(radLon2-radLon1));
		  s = s * 6371*1000;
		  return s;
	}
	
	
	/**
	 * Routes one indoor-run packet by its data type. Begin creates the statistics row, sport info
	 * and heart rate store each bean under the row's id, and end schedules the totals. Indoor runs
	 * pass exercise type 1 to calcBeginData and calcEndData. An unknown data type is logged and
	 * still returns true.
	 */
	public boolean calcIndoorRunData(ApplicationLayerExerciseIndoorRunPacket packet){
		Log.d(TAG, "calcIndoorRunData");
		 
		byte dataType = packet.getmDataType();	//数据类型 
		int exerciseCode = packet.getmExerciseCode();	//运动字段
		long exerciseStatisticDataId;
		// The id cached from the previous packet is reused while the exercise code is unchanged,
		// which saves one database lookup per packet. Any other code goes to the DAO, where -1
		// means there is no row.
		if(exerciseCode == lastExerciseCode && lastExerciseId != -1){
			exerciseStatisticDataId = lastExerciseId;
		}else{
			exerciseStatisticDataId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		}

		switch(dataType){
		case -15:	//begin
			
			List<BeginBean> beginBeans = packet.getBeginBeans();
			// Only the first begin bean is used; an empty list throws IndexOutOfBoundsException.
			BeginBean beginBean = beginBeans.get(0);
			return calcBeginData(beginBean,exerciseCode,1);
		case -11:	//sport info
			// Without a statistics row the samples have nothing to attach to, so the packet is
			// refused and nothing is stored.
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			// Caching after the check lets later packets of the same exercise skip the lookup.
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			List<SportInfoBean> sportInfoBeans = packet.getSportInfoBeans();
			// Each bean becomes its own row. The loop ignores the boolean that the helper returns.
			for(int i=0;i<sportInfoBeans.size();i++){
				SportInfoBean sportInfoBean = sportInfoBeans.get(i);				
				calcSportInfoData(sportInfoBean, exerciseStatisticDataId);
			}
			
			return true;
		case -12:	//heart rate
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			List<HrpBean> hrpBeans = packet.getHrpBeans(); 
			for(int i=0;i<hrpBeans.size();i++){
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseStatisticDataId);
			}
			
			return true;
		case -14:	//end
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			// Clearing the cache before the end is processed makes the next packet look its row up
			// again, even if it has the same code.
			lastExerciseCode = -1;
			lastExerciseId = -1;
			
			List<EndBean> endBeans = packet.getEndBeans(); 
			EndBean endBean = endBeans.get(0);
			
			// calcEndData returns at once and does its work on a new thread. The true returned
			// below therefore says nothing about whether the totals were saved.
			calcEndData(endBean,1,exerciseStatisticDataId);
			
			return true;
		default:
			Log.e(TAG, "dataType error");
			return true;
		}
	}
	
	/**
	 * Cache shared by the three dispatchers and calcBeginData; -1 in either field means nothing is
	 * cached. Both fields are set together after a successful begin or an accepted data packet,
	 * and reset together on end.
	 */
	private long lastExerciseId = -1;
	private int lastExerciseCode = -1;
	
	/**
	 * Outdoor-run counterpart of calcIndoorRunData, with exercise type 2 and one more data type,
	 * -13, whose beans become GPS point rows. Unlike the indoor path, an end packet and an unknown
	 * type both return false.
	 */
	public boolean calcOutdoorRunData(ApplicationLayerExerciseOutdoorRunPacket packet){
		
		Log.w(TAG, "calcOutdoorRunData");
		
		byte dataType = packet.getmDataType();	//数据类型 	
		int exerciseCode = packet.getmExerciseCode();	//运动字段
		
		long exerciseStatisticDataId;
		if(exerciseCode == lastExerciseCode && lastExerciseId != -1){
			exerciseStatisticDataId = lastExerciseId;
		}else{
			exerciseStatisticDataId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		}
		
		switch(dataType){
		case -15:	//begin
			 
			List<BeginBean> beginBeans = packet.getBeginBeans();
			BeginBean beginBean = beginBeans.get(0);
			return calcBeginData(beginBean,exerciseCode,2);
		case -11:	//sport info
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			List<SportInfoBean> sportInfoBeans = packet.getSportInfoBeans();
			for(int i=0;i<sportInfoBeans.size();i++){
				SportInfoBean sportInfoBean = sportInfoBeans.get(i);				
				calcSportInfoData(sportInfoBean, exerciseStatisticDataId);
			}
			
			return true;
		case -12:	//heart rate
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			List<HrpBean> hrpBeans = packet.getHrpBeans(); 
			for(int i=0;i<hrpBeans.size();i++){
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseStatisticDataId);
			}
			
			return true;
		case -13:	//point
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			// Each point bean is stored in arrival order. These point rows are what the map and
			// cycling helpers below read back.
			List<PointBean> pointBeans = packet.getPointBeans(); 
			for(int i=0;i<pointBeans.size();i++){
				PointBean pointBean = pointBeans.get(i);
				calcPointData(pointBean, exerciseStatisticDataId);
			}
			
			return true;
		case -14:	//end
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = -1;
			lastExerciseId = -1;
			
			List<EndBean> endBeans = packet.getEndBeans(); 
			EndBean endBean = endBeans.get(0);
			// Type 2 makes calcEndData derive a speed for each interval from the stored sport info
			// rows.
			calcEndData(endBean,2,exerciseStatisticDataId);
			
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Cycling counterpart, with exercise type 3. It handles begin, heart rate, point and end but
	 * has no sport info case, so a -11 packet falls to the default. Only begin and heart rate can
	 * return true; point and end break out to the final false after storing or scheduling.
	 */
	public boolean calcOutdoorCycleData(ApplicationLayerExerciseOutdoorCyclePacket packet){
		
		Log.d(TAG, "calcOutdoorCycleData");
		
		byte dataType = packet.getmDataType();	//数据类型 	
		int exerciseCode = packet.getmExerciseCode();	//运动字段
		
		long exerciseStatisticDataId;
		if(exerciseCode == lastExerciseCode && lastExerciseId != -1){
			exerciseStatisticDataId = lastExerciseId;
		}else{
			exerciseStatisticDataId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		}
		
		switch(dataType){
		case -15:	//begin
			List<BeginBean> beginBeans = packet.getBeginBeans();
			BeginBean beginBean = beginBeans.get(0);
			return calcBeginData(beginBean,exerciseCode,3);
		case -12:	//heart rate
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			List<HrpBean> hrpBeans = packet.getHrpBeans(); 
			for(int i=0;i<hrpBeans.size();i++){
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseStatisticDataId);
			}
			
			return true;
		case -13:	//point
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseStatisticDataId;
			
			// For cycling, the point rows are the only source of distance: calcEndData sums the
			// distances between consecutive points.
			List<PointBean> pointBeans = packet.getPointBeans();
			for(int i=0;i<pointBeans.size();i++){
				PointBean pointBean = pointBeans.get(i);
				calcPointData(pointBean, exerciseStatisticDataId);
			}
			
			break;
		case -14:	//end
			if(-1 == exerciseStatisticDataId){
				if(D)Log.e(TAG,"该次锻炼不存在");
				return false;
			}
			
			lastExerciseCode = -1;
			lastExerciseId = -1;
			
			List<EndBean> endBeans = packet.getEndBeans(); 
			EndBean endBean = endBeans.get(0);
			// Type 3 totals are built from point rows rather than from sport info rows.
			calcEndData(endBean,3,exerciseStatisticDataId);
			
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Creates the statistics row for a new session and caches its code and id. The start time
	 * comes from the bean's date plus a minute-of-day value split into hours and minutes, so
	 * mMinute 605 with mSecond 12 means 10:05:12. beginTime is passed in two positions of the
	 * constructor, and the totals start at zero. It returns false only when the DAO reports -2.
	 */
	private boolean calcBeginData(BeginBean beginBean, int exerciseCode, int exerciseType){
		Log.w(TAG, "calcBeginData");
		int mYear = beginBean.getmYear();
		int mMonth = beginBean.getmMonth();
		int mDay = beginBean.getmDay();
		int mMinute = beginBean.getmMinute();
		int mSecond = beginBean.getmSecond();
		
		Log.w(TAG, "calcBeginData:mYear = "+mYear+",month = "+mMonth+
				",mDay = "+mDay+",mMinute = "+mMinute+",mSecond = "+mSecond);
		
		//通过时间片计算开始运动时刻
		long beginTime = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, 
				mMinute/60, mMinute%60, mSecond);
		
		// The stored user id becomes the row's user name; a null value means no one is logged in.
		String mUserNickName = SPWristbandConfigInfo.getUserId(context);
    	Date mLocalTimestap = UtilDate.getCurDate();
    	// The phone state value is used as a fallback and written back as the user id, so later
    	// sessions pick up the same name without repeating this step.
    	if(null == mUserNickName){	//判断是否登录 未登录存储phoneState为userNickName
    		mUserNickName = SPWristbandConfigInfo.getPhoneState(context);
			SPWristbandConfigInfo.setUserId(context, mUserNickName);
    	}

    	Log.w(TAG, "calcBeginData,userName = "+mUserNickName+",exerciseCode = "+exerciseCode
    			+",exerciseType = "+exerciseType+",startTime = "+beginTime);
    	
    	//新增挑战数据
    	Log.e("DataBase", "mGlobalGreenDAO.saveStartExerciseStatisticData"
				+ "(new ExerciseStatisticData(" 
				+ lastExerciseId+","
				+ mUserNickName+","
				+ exerciseCode+","
				+ "ConstantUtils.LOCATION_EXERCISE_TYPE_RUNNING"+","
				+ "ConstantUtils.LOCATION_EXERCISE_SOURCE_BRACELET"+","
				+ beginTime+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ 0+","
				+ "new Date()));");
    	
    	// A null id lets the DAO assign one. The zero and 0.0 totals are placeholders, most of
    	// which calcEndData overwrites when the session ends.
    	ExerciseStatisticData mExerciseStatisticData = 
    			new ExerciseStatisticData(null, 
    					mUserNickName, 
    					exerciseCode, 
    					exerciseType, 
    					1,
    					beginTime, 
    					beginTime, 
    					0, 
    					0, 
    					0,
    					0,
    					0.0,
    					0.0,
    					0, 
    					0, 
    					0, 
    					0, 
    					mLocalTimestap);
    	
    	//保存并获取此次挑战id
    	long exerciseId = mGlobalGreenDAO.saveStartExerciseStatisticData(mExerciseStatisticData);
    	Log.d(TAG, "calcBeginData,exerciseId = "+exerciseId);
    	//-2 is the failure result
    	if(exerciseId == -2){
    		// Nothing is cached here, so the following data packets still try a fresh lookup.
    		return false;
    	}else{
    		// Caching the new id lets the following packets attach to this row without a lookup.
    		lastExerciseCode = exerciseCode;
    		lastExerciseId = exerciseId;
    		return true;
    	}
	}
	
	/**
	 * Summarises a finished session on a new thread, so the caller is not held up by the loads and
	 * saves. The exercise type picks the source: types 1 and 2 sum the stored sport info rows,
	 * type 3 walks the stored GPS points, and all three read the heart-rate rows. The results are
	 * written into the statistics row loaded by exerciseId, and the stored exercise id preference
	 * is reset to -1. Any other type returns before touching the database.
	 */
	private void calcEndData(final EndBean endBean, final int exerciseType,final long exerciseId){
		Log.w(TAG, "calcEndData");
		 new Thread(new Runnable() {    
	            @Override    
	            public void run() {    
	    		int mYear = endBean.getmYear();
	    		int mMonth = endBean.getmMonth();
	    		int mDay = endBean.getmDay();
	    		int mMinute = endBean.getmMinute();
	    		int mSecond = endBean.getmSecond();
	    		
	    		int totalDuration ;
	    		int totalDistance;
	    		int totalCalories ;
	    		int totalStep ;
	    		double maxSpeed ;
	    		double averSpeed ;
	    		// Configured stride, rounded to int. The two run cases replace it with a measured
	    		// value, while cycling keeps it.
	    		int stride = Math.round(SPWristbandConfigInfo.getStride2(context)) ;	//default stride from config
	    		int maxHrp ;
	    		int averHrp;
	    		int totalClimb ;
	    		
	    		// Same date and minute-of-day decoding as in calcBeginData.
	    		long endTime = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay,
	    	    		mMinute/60, mMinute%60, mSecond);
	    		
	    		// Phone-side time of finishing, stored as the row's obtain time.
	    		Date mLocalFinishTimestap = UtilDate.getCurDate();
	    		
	    		//list for sport info datas
	    		List<ExerciseSportInfoData> exerciseSportInfoDatas = new ArrayList<ExerciseSportInfoData>();
	    		List<ExerciseHrpData> exerciseHrpDatas;
	    		Long startTime;
	    		Long finishTime;
				switch (exerciseType) {
				case 1:	//indoor run
					totalDistance = 0;
					totalDuration = 0;
					totalCalories = 0;
					totalStep = 0;
					totalClimb = 0;
					int flag;
					int recordDistance;
					int recordCalories;
					int recordStep;
					maxSpeed = 0;
					averSpeed = 0;

					exerciseSportInfoDatas = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
					// At least two rows are needed to form an interval. The first row's distance,
					// calories and steps are counted, but it adds no duration, because duration is
					// the time between consecutive rows. With one row or none, distance, duration,
					// steps and calories stay zero and the stride keeps its configured value.
					if(null != exerciseSportInfoDatas && exerciseSportInfoDatas.size() > 1){
						recordDistance = exerciseSportInfoDatas.get(0).getDistance();
						recordCalories = exerciseSportInfoDatas.get(0).getCalories();
						recordStep = exerciseSportInfoDatas.get(0).getSteps();

						totalDistance += recordDistance;
						totalStep += recordStep;
						totalCalories += recordCalories;

						// Row i adds the gap since row i-1 and its own amounts, unless its flag is
						// 4. With timestamps 0, 10 and 25 and the third row flagged 4, duration is
						// 10 and the third row's amounts are skipped.
						for(int i=1;i<exerciseSportInfoDatas.size();i++){
							startTime = exerciseSportInfoDatas.get(i-1).getTimeStamp();
							finishTime = exerciseSportInfoDatas.get(i).getTimeStamp();

							flag = exerciseSportInfoDatas.get(i).getFlag();
							//records flagged 4 are not counted
							if(flag != 4){
								recordDistance = exerciseSportInfoDatas.get(i).getDistance();
								recordCalories = exerciseSportInfoDatas.get(i).getCalories();
								recordStep = exerciseSportInfoDatas.get(i).getSteps();
								totalDuration += (int)(finishTime-startTime);
								totalDistance += recordDistance;
								totalStep += recordStep;
								totalCalories += recordCalories;
							}
						}
						
						if(totalDistance != 0 && totalStep != 0){
							// Stride is distance*100 per step in integer division: 1200 over 1600
							// steps gives 75. Zero distance or zero steps gives 0, not the
							// configured default.
							stride = totalDistance*100/totalStep;
						}else{
							stride = 0;
						}

					}else{
						totalDistance = 0;
						totalDuration = 0;
						totalCalories = 0;
						totalStep = 0;
						maxSpeed = 0.0;
						averSpeed = 0.0;
					}

					exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
					int tempMaxHrp,tempTotalHrp;
					// More than one sample is needed for any heart-rate figures. The loop scans
					// every sample, including the first, for the maximum and the sum. The sum is
					// divided as integers before Math.round sees it, so 3 samples totalling 250
					// give 83.
					if(null != exerciseHrpDatas && exerciseHrpDatas.size() > 1){
						maxHrp = exerciseHrpDatas.get(0).getHrpValue();
						tempTotalHrp = 0;
						for(int i = 0; i < exerciseHrpDatas.size(); i++){
							tempMaxHrp = exerciseHrpDatas.get(i).getHrpValue();
							if(tempMaxHrp > maxHrp){
								maxHrp = tempMaxHrp;
							}
							tempTotalHrp += exerciseHrpDatas.get(i).getHrpValue();
						}
						averHrp = Math.round(tempTotalHrp / exerciseHrpDatas.size());
					}else{
						maxHrp = 0;
						averHrp = 0;
					}
					
					Log.w(TAG, "calcEndData,type indoor,totalDuration = "+totalDuration+",totalDistance = "+totalDistance+""
							+ ",totalStep = "+totalStep+",totalCalories = "+totalCalories
							+",stride = "+stride+",maxHrp = "+maxHrp+",averHrp = "+averHrp);
					break;
				// Same sums as the indoor case, plus a speed for each counted interval, which is
				// written back to that row, and the maximum of those speeds. The average is total
				// distance over total duration.
				case 2:	//outdoor run
					totalDistance = 0;
					totalDuration = 0;
					totalCalories = 0;
					totalStep = 0;
					totalClimb = 0;
					maxSpeed = 0; 
					averSpeed = 0;

					exerciseSportInfoDatas = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
					if(null != exerciseSportInfoDatas && exerciseSportInfoDatas.size() > 1){
						
						Log.w(TAG, "exerciseSportInfoDatas.get(0).getTimeStamp() = "+exerciseSportInfoDatas.get(0).getTimeStamp());
						recordDistance = exerciseSportInfoDatas.get(0).getDistance();
						recordCalories = exerciseSportInfoDatas.get(0).getCalories();
						recordStep = exerciseSportInfoDatas.get(0).getSteps();

						totalDistance += recordDistance;
						totalStep += recordStep;
						totalCalories += recordCalories;

						int tempDuration;
						double tempSpeed;
						
						for(int i=1;i<exerciseSportInfoDatas.size();i++){
							
							Log.w(TAG, "exerciseSportInfoDatas.get("+i+").getTimeStamp() = "+exerciseSportInfoDatas.get(i).getTimeStamp());
							
							startTime = exerciseSportInfoDatas.get(i-1).getTimeStamp();
							finishTime = exerciseSportInfoDatas.get(i).getTimeStamp();

							flag = exerciseSportInfoDatas.get(i).getFlag();
							//records flagged 4 are not counted
							if(flag == 4){
								// A flagged row gets speed 0 on the loaded object only; it is not
								// saved here.
								exerciseSportInfoDatas.get(i).setSpeed((double)0);
							}else{
								// The long difference is cast to int, so each gap is in timestamp
								// units.
								tempDuration = (int)(finishTime-startTime);
								recordDistance = exerciseSportInfoDatas.get(i).getDistance();
								recordCalories = exerciseSportInfoDatas.get(i).getCalories();
								recordStep = exerciseSportInfoDatas.get(i).getSteps();
								totalDuration += tempDuration;
								totalDistance += recordDistance;
								totalStep += recordStep;
								totalCalories += recordCalories;
								
								Log.w(TAG, "目前为止计算得到的duration = "+totalDuration+
										",totalDistance = "+totalDistance);
								
								// Per-interval speed in double arithmetic. A zero time gap has no
								// speed and counts as 0.
								if(tempDuration != 0){
									// 30 distance over a gap of 10 gives 3.0; the double cast
									// keeps the fraction.
									tempSpeed = (double)recordDistance/tempDuration;
								}else{
									tempSpeed = 0;
								}
								if(tempSpeed > maxSpeed){
									maxSpeed = tempSpeed;
								}
								
								ExerciseSportInfoData tempExerciseSportInfoData = exerciseSportInfoDatas.get(i);
								tempExerciseSportInfoData.setSpeed(tempSpeed);
								// Each counted row is saved again, which fills in the speed column
								// that calcSportInfoData left at 0.
								mGlobalGreenDAO.saveExerciseSportInfoData(tempExerciseSportInfoData);
							}
						}
						
						// With no counted time the average speed is 0.
						if(totalDuration != 0){
							// The first row's distance is in the total but its time is not. With a
							// first row of 20, then 30 and 40 over gaps of 10 each, the average is
							// 90/20 = 4.5.
							averSpeed = (double)totalDistance/totalDuration ;
						}else{
							averSpeed = 0;
						}
						if(totalDistance != 0 && totalStep != 0){
							stride = totalDistance*100/totalStep;	//get stride
						}else{
							stride = 0;
						}

					}else{
						totalDistance = 0;
						totalDuration = 0;
						totalCalories = 0;
						totalStep = 0;
						maxSpeed = 0.0;
						averSpeed = 0.0;
					}
					
					exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
					int tempMaxHrp1,tempTotalHrp1;
					if(null != exerciseHrpDatas && exerciseHrpDatas.size() > 1){
						maxHrp = exerciseHrpDatas.get(0).getHrpValue();
						tempTotalHrp1 = 0;
						for(int i = 0; i < exerciseHrpDatas.size(); i++){
							tempMaxHrp1 = exerciseHrpDatas.get(i).getHrpValue();
							if(tempMaxHrp1 > maxHrp){
								maxHrp = tempMaxHrp1;
							}
							tempTotalHrp1 += exerciseHrpDatas.get(i).getHrpValue();
						}
						averHrp = Math.round(tempTotalHrp1 / exerciseHrpDatas.size());
					}else{
						maxHrp = 0;
						averHrp = 0;
					}
					
					Log.w(TAG, "calcEndData,type run,maxSpeed = "+maxSpeed+",totalDuration = "+totalDuration+""
							+ ",totalDistance = "+totalDistance+",totalStep = "+totalStep+",totalCalories = "+totalCalories
							+",MaxSpeed = "+maxSpeed+",averSpeed = "+averSpeed+",stride = "+stride
							+",maxHrp = "+maxHrp+",averHrp = "+averHrp);
					break;

				// Cycling reads the point rows instead. The distance between neighbours comes from
				// the Baidu DistanceUtil, climb is the sum of rises, and calories come from the
				// configured weight. Steps stay 0 and the stride keeps its configured default.
				case 3:	//cycling
					totalDistance = 0;
					totalDuration = 0;
					totalCalories = 0;
					totalStep = 0;
					totalClimb = 0;
					maxSpeed = 0;
					averSpeed = 0;
					double Latitude1, Longitude1;
					double Latitude2, Longitude2;
					int Altitude1, Altitude2;
					
					List<ExercisePointData> outdoorpointdatas = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
					if(null != outdoorpointdatas && outdoorpointdatas.size() > 1){
						// The maximum starts at the first point's stored speed, so the first point
						// counts even though no interval ends there.
						maxSpeed = outdoorpointdatas.get(0).getSpeed();
						
						for(int i=1;i<outdoorpointdatas.size();i++){
							
							//totaldistance and totaltime
							if(maxSpeed < outdoorpointdatas.get(i).getSpeed())
							{
								// The maximum is updated before the flag check below, so points
								// flagged 4 still count toward it.
								maxSpeed = outdoorpointdatas.get(i).getSpeed();
							}
							
							//points flagged 4 are not counted
							if(outdoorpointdatas.get(i).getSpecialPoint() == 4){
								continue;
							}
							
							// A flagged point is skipped as the end of an interval, but it can
							// still start the next one, because point i-1 is read whatever its
							// flag.
							Latitude1 = outdoorpointdatas.get(i-1).getLatitude();
							Longitude1 = outdoorpointdatas.get(i-1).getLongitude();
							Latitude2 = outdoorpointdatas.get(i).getLatitude();
							Longitude2 = outdoorpointdatas.get(i).getLongitude();
							com.baidu.mapapi.model.LatLng ll1 = new com.baidu.mapapi.model.LatLng(Latitude1, Longitude1);
							com.baidu.mapapi.model.LatLng ll2 = new com.baidu.mapapi.model.LatLng(Latitude2, Longitude2);
							double aCalculateDistance = DistanceUtil.getDistance(ll1, ll2);
							// totalDistance is an int, so this compound assignment narrows the sum
							// back to int after each addition and drops the fraction every time:
							// segments of 3.7 and 3.7 give 6, not 7.
							totalDistance += aCalculateDistance;
							totalDuration += (int)(outdoorpointdatas.get(i).getTimeStamp() 
									- outdoorpointdatas.get(i-1).getTimeStamp());
							//Altitude
							Altitude1 = outdoorpointdatas.get(i-1).getAltitude();
							Altitude2 = outdoorpointdatas.get(i).getAltitude();
							// Only rises are summed: altitudes 100, 104, 101 and 106 give a climb
							// of 4 + 5 = 9.
							if(Altitude2 - Altitude1 > 0)
								totalClimb += Altitude2-Altitude1; 
						}
						
						// Uses the truncated int distance. Weight 70 and distance 500 give
						// 70*500*0.6142 = 21497 after the int cast.
						totalCalories = (int)((SPWristbandConfigInfo.getWeight2(context)) * totalDistance * RUN_CYCLING_K);
						// With no counted time the average speed is 0.
						if(totalDuration != 0){
							// The average is computed from the int totals, in distance units per
							// timestamp unit.
							averSpeed = (double)totalDistance/totalDuration ;
						}else{
							averSpeed = 0;
						}
					}else{
						// With fewer than two points, the average speed stays at the 0 it was
						// initialised with.
						totalDistance = 0;
						totalDuration = 0;
						totalCalories = 0;
						maxSpeed = 0.0;
						totalClimb = 0;
					}				
					
					exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
					int tempMaxHrp3,tempTotalHrp3;
					if(null != exerciseHrpDatas && exerciseHrpDatas.size() > 1){
						maxHrp = exerciseHrpDatas.get(0).getHrpValue();
						tempTotalHrp3 = 0;
						for(int i = 0; i < exerciseHrpDatas.size(); i++){
							tempMaxHrp3 = exerciseHrpDatas.get(i).getHrpValue();
							if(tempMaxHrp3 > maxHrp){
								maxHrp = tempMaxHrp3;
							}
							tempTotalHrp3 += exerciseHrpDatas.get(i).getHrpValue();
						}
						averHrp = Math.round(tempTotalHrp3 / exerciseHrpDatas.size());
					}else{
						maxHrp = 0;
						averHrp = 0;
					}
					
					// finish get heartrate
					
					Log.w(TAG, "calcEndData,type cycle,maxSpeed = "+maxSpeed+",totalDistance = "+totalDistance+""
							+ ",totalDuration = "+totalDuration+",totalCalories = "+totalCalories+",totalClimb = "+totalClimb
							+",maxHrp = "+maxHrp+",averHrp ="+averHrp);
					break;
				default:
					return;
				}

				Log.e("DataBase", "此处应添加一个结束标识的数据存储");
	    		
				ExerciseStatisticData mExerciseStatisticData;
				// The statistics row is read back after all the loads above and updated field by
				// field, so any field not set below keeps what calcBeginData stored.
				mExerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
				
				// If there is no row for this id, the thread ends with nothing written, and the
				// exercise id preference is left as it was.
				if(null == mExerciseStatisticData) return;	//do nothing
				mExerciseStatisticData.setEndTime(endTime);
				mExerciseStatisticData.setTotalDuration(totalDuration);
				mExerciseStatisticData.setTotalDistance(totalDistance);
				mExerciseStatisticData.setTotalCalories(totalCalories);
				mExerciseStatisticData.setTotalStep(totalStep);
				mExerciseStatisticData.setMaxSpeed(maxSpeed);
				mExerciseStatisticData.setAverSpeed(averSpeed);
				mExerciseStatisticData.setStride(stride);
				mExerciseStatisticData.setMaxHrp(maxHrp);
				mExerciseStatisticData.setAverHrp(averHrp);
				mExerciseStatisticData.setTotalClimb(totalClimb);
				mExerciseStatisticData.setObtainTime(mLocalFinishTimestap);
				
				long exerciseStatisticDataId = mGlobalGreenDAO.saveEndExerciseStatisticData(mExerciseStatisticData);
				// The preference is reset after the save attempt, whatever the DAO returns.
				SPWristbandConfigInfo.setExerciseExerciseId(context,-1L);
				if(exerciseStatisticDataId == -3 || exerciseStatisticDataId == -2){
					return;
				}
	            }    
	          }).start();
	}
	
	/**
	 * Stores one GPS point under the session's id. It keeps the decoded timestamp, the bean's
	 * altitude, speed, longitude and latitude, and a flag normalised to the range 0..5. It returns
	 * true after the save.
	 */
	private boolean calcPointData(PointBean pointBean,long exerciseStatisticDataId){
		Log.w(TAG, "calcPointData");
		int mYear = pointBean.getmYear();
		int mMonth = pointBean.getmMonth();
		int mDay = pointBean.getmDay();
		int mMinute = pointBean.getmMinute();
		int mSecond = pointBean.getmSecond();
		byte mFlag = pointBean.getmFlag();
		int mAltitude = pointBean.getmAltitude();
		int mSpeed = pointBean.getmSpeed();
		double mLON = pointBean.getmLON();
		double mLAT = pointBean.getmLAT();
		
		Log.w(TAG, "calcPointData:mYear = "+mYear+",mMonth = "+mMonth+",mDay = "+mDay+""
				+ "mMinute = "+mMinute+",mSecond = "+mSecond);
		
		long pointTime = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, 
				mMinute/60, mMinute%60, mSecond);
		
		int flag;
		// Flags 1 to 5 pass through and anything else becomes 0. The summaries later treat a flag
		// of 4 as a point to skip.
		switch(mFlag){
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 2;
			break;
		case 3:
			flag = 3;
			break;
		case 4:
			flag = 4;
			break;
		case 5:
			flag = 5;
			break;
		default:
			flag = 0;
			break;
		}
		
		// Phone time of receipt, stored beside the device timestamp.
		Date mLocalTimestap = UtilDate.getCurDate();
		
		Log.w(TAG, "calcPointData,exerciseId = "+exerciseStatisticDataId+",timeStamp = "+pointTime+""
				+ ",mLON = "+mLON+",mLAT = "+mLAT+",mAltitude = "+mAltitude+",mSpeed = "+mSpeed+",flag = "+mFlag);
		
		//新增挑战数据
		Log.e("DataBase", "mGlobalGreenDAO.saveExercisePointData"
				+ "(new ExercisePointData(" 
				+ "null,"
				+ exerciseStatisticDataId+","
				+ pointTime+","
				+ mLON+","
				+ mLAT+","
				+ mAltitude+","
				+ mSpeed+","
				+ "ConstantUtils.LOCATION_FLAG_NORMAL"+","
				+ "new Date()));");
    	
		// A null id lets the DAO assign the key.
		ExercisePointData mExercisePointData = new ExercisePointData(null, 
				exerciseStatisticDataId, pointTime, mLON, mLAT, 
				mAltitude, mSpeed, flag, mLocalTimestap);
		mGlobalGreenDAO.saveExercisePointData(mExercisePointData);
		
		return true;
	}
	
	/**
	 * Stores one sport info sample: steps, distance and calories, with the decoded timestamp and a
	 * flag normalised to the range 0..4. A flag of 5 therefore becomes 0 here, unlike in
	 * calcPointData. The speed is saved as 0, and the outdoor-run end summary fills it in later.
	 */
	private boolean calcSportInfoData(SportInfoBean sportInfoBean,long exerciseStatisticDataId){
		Log.w(TAG, "calcSportInfoData");
		int mYear = sportInfoBean.getmYear();
		int mMonth = sportInfoBean.getmMonth();
		int mDay = sportInfoBean.getmDay();
		int mMinute = sportInfoBean.getmMinute();
		int mSecond = sportInfoBean.getmSecond();
		byte mFlag = sportInfoBean.getmFlag();
		int mStep = sportInfoBean.getmStep();
		int mDistance = sportInfoBean.getmDistance();
		int mCalories = sportInfoBean.getmCalories();
		
		long time = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, 
				mMinute/60, mMinute%60, mSecond);
		
		int flag;
		switch(mFlag){
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 2;
			break;
		case 3:
			flag = 3;
			break;
		case 4:
			flag = 4;
			break;
		default:
			flag = 0;
			break;
		}
		
		Date mLocalTimestap = UtilDate.getCurDate();
		double mSpeed = 0;
		
		Log.w(TAG, "calcSportInfoData,exerciseId = "+exerciseStatisticDataId+",timeStamp = "+time+""
				+ ",flag = "+flag+",mStep = "+mStep+",mDistance = "+mDistance+",mCalories = "+mCalories+",mSpeed = "+mSpeed);
		
		//新增挑战数据
		Log.e("DataBase", "mGlobalGreenDAO.saveExerciseSportInfoData"
				+ "(new ExerciseSportInfoData(" 
				+ "null,"
				+ exerciseStatisticDataId+","
				+ time+","
				+ "ConstantUtils.LOCATION_FLAG_NORMAL"+","
				+ mStep+","
				+ mDistance+","
				+ mCalories+","
				+ mSpeed+","
				+ "new Date()));");
    	
		ExerciseSportInfoData mExerciseSportInfoData = new ExerciseSportInfoData(null, 
				exerciseStatisticDataId, time, flag, mStep, mDistance, mCalories, mSpeed, mLocalTimestap);
		mGlobalGreenDAO.saveExerciseSportInfoData(mExerciseSportInfoData);
		
		return true;
	}
	
	/**
	 * Stores one heart-rate sample with the decoded timestamp, normalising its flag to the range
	 * 0..4 as for sport info.
	 */
	private boolean calcHrpData(HrpBean hrpBean,long exerciseStatisticDataId){
		Log.w(TAG, "calcHrpData");
		int mYear = hrpBean.getmYear();
		int mMonth = hrpBean.getmMonth();
		int mDay = hrpBean.getmDay();
		int mMinute = hrpBean.getmMinute();
		int mSecond = hrpBean.getmSecond();
		byte mFlag = hrpBean.getmFlag();
		int mHrpValue = hrpBean.getmHrpValue();
		
		long time = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, 
				mMinute/60, mMinute%60, mSecond);
		
		int flag;
		switch(mFlag){
		case 1:
			flag = 1;
			break;
		case 2:
			flag = 2;
			break;
		case 3:
			flag = 3;
			break;
		case 4:
			flag = 4;
			break;
		default:
			flag = 0;
			break;
		}
		
		Date mLocalTimestap = UtilDate.getCurDate();
		
		Log.w(TAG, "calcHrpData,exerciseId = "+exerciseStatisticDataId+",timeStamp = "+time+""
				+ ",flag = "+flag+",mHrpValue = "+mHrpValue);
    	
		// Rows are saved one at a time as the beans arrive, and calcEndData reads them all back by
		// exercise id.
		ExerciseHrpData mExerciseHrpData = new ExerciseHrpData(null, 
				exerciseStatisticDataId, time, flag, mHrpValue, mLocalTimestap);
		mGlobalGreenDAO.saveExerciseHrpData(mExerciseHrpData);
		
		return true;
	}
	
	
	/**
	 * Smooths the latitudes, then the longitudes, of each map in place using five-point weights.
	 * Interior positions get a plain mean of i-2..i+2, and the two positions at each end get
	 * tilted weights. Values under LAT and LON must be Double, and lists shorter than 5 are left
	 * alone.
	 */
	public void optimalPointBySavitzkyGolay(List<Map<String, Object>> latlngList){

		int arraySize = latlngList.size();
		if(arraySize < 5){
			return;
		}
		// Each put replaces a value before later positions read it. The formula for index 1, and
		// every window after it, therefore sees already-smoothed neighbours on its left rather
		// than raw readings.
		latlngList.get(0).put("LAT", ((Double)latlngList.get(0).get("LAT")*3 + (Double)latlngList.get(1).get("LAT")*2 + 
				(Double)latlngList.get(2).get("LAT") - (Double)latlngList.get(4).get("LAT")) / 5);
		// The end weights sum to one, so a constant track is unchanged. With every value 1, index
		// 0 gives (3+2+1-1)/5 = 1 and index 1 gives (4+3+2+1)/10 = 1.
		latlngList.get(1).put("LAT", ((Double)latlngList.get(0).get("LAT")*4 + (Double)latlngList.get(1).get("LAT")*3 + 
				(Double)latlngList.get(2).get("LAT")*2 + (Double)latlngList.get(3).get("LAT")) / 10);
		// Stops at arraySize-3 so that i+2 stays in range; the last two positions use the end
		// formulas below.
		for(int i = 2 ; i <= arraySize-3 ; i++){
			latlngList.get(i).put("LAT", ((Double)latlngList.get(i-2).get("LAT") + (Double)latlngList.get(i-1).get("LAT") + 
					(Double)latlngList.get(i).get("LAT") + (Double)latlngList.get(i+1).get("LAT") + 
					(Double)latlngList.get(i+2).get("LAT")) / 5);
		}
		latlngList.get(arraySize-2).put("LAT", ((Double)latlngList.get(arraySize-1).get("LAT")*4 + (Double)latlngList.get(arraySize-2).get("LAT")*3 + 
				(Double)latlngList.get(arraySize-3).get("LAT")*2 + (Double)latlngList.get(arraySize-4).get("LAT")) / 10);
		// Mirror of the index 0 formula, reading back from the end. arraySize-5 is the farthest
		// index it reaches, which the size check keeps valid.
		latlngList.get(arraySize-1).put("LAT", ((Double)latlngList.get(arraySize-1).get("LAT")*3 + (Double)latlngList.get(arraySize-2).get("LAT")*2 + 
				(Double)latlngList.get(arraySize-3).get("LAT") - (Double)latlngList.get(arraySize-5).get("LAT")) / 5);
		
		// Longitude gets the same treatment after all latitudes are done, and the two axes never
		// mix.
		latlngList.get(0).put("LON", ((Double)latlngList.get(0).get("LON")*3 + (Double)latlngList.get(1).get("LON")*2 + 
				(Double)latlngList.get(2).get("LON") - (Double)latlngList.get(4).get("LON")) / 5);
		latlngList.get(1).put("LON", ((Double)latlngList.get(0).get("LON")*4 + (Double)latlngList.get(1).get("LON")*3 + 
				(Double)latlngList.get(2).get("LON")*2 + (Double)latlngList.get(3).get("LON")) / 10);
		for(int i = 2 ; i <= arraySize-3 ; i++){
			latlngList.get(i).put("LON", ((Double)latlngList.get(i-2).get("LON") + (Double)latlngList.get(i-1).get("LON") + 
					(Double)latlngList.get(i).get("LON") + (Double)latlngList.get(i+1).get("LON") + 
					(Double)latlngList.get(i+2).get("LON")) / 5);
		}
		latlngList.get(arraySize-2).put("LON", ((Double)latlngList.get(arraySize-1).get("LON")*4 + (Double)latlngList.get(arraySize-2).get("LON")*3 + 
				(Double)latlngList.get(arraySize-3).get("LON")*2 + (Double)latlngList.get(arraySize-4).get("LON")) / 10);
		latlngList.get(arraySize-1).put("LON", ((Double)latlngList.get(arraySize-1).get("LON")*3 + (Double)latlngList.get(arraySize-2).get("LON")*2 + 
				(Double)latlngList.get(arraySize-3).get("LON") - (Double)latlngList.get(arraySize-5).get("LON")) / 5);
		
	}

	/**
	 * Drops points whose neighbouring intervals are faster than the cap for the given type. All
	 * speeds are computed once, from the list as given, before any point is removed. Values under
	 * LAT and LON must be doubles and TimeStamp must be a Long. Lists with fewer than 3 points are
	 * left alone.
	 */
	public void optimalPointByLimitingFilter(List<Map<String, Object>> latlngList, int type){
		List<Double> intervalSpeeds = new ArrayList<Double>();
		
		double maxSpeed = MAXSPEED;
		if(latlngList.size() < 3){
			return;
		}
		switch(type){
		case RANGE_FILTER_TYPE_RUN:
			maxSpeed = RUNSPEED;
			break;
		case RANGE_FILTER_TYPE_BIKE:
			maxSpeed = BIKESPEED;
			break;
		default:
			break;
		}
		double aLat1 = 0;
		double aLon1 = 0;
		double aLat2 = 0;
		double aLon2 = 0;
		double aApart = 0;
		long aTimeCount1 = 0;
		long aTimeCount2 = 0;
		double aSpeed = 0;
		// n points give n-1 interval speeds, and speed i belongs to points i and i+1.
		for(int i=0;i<latlngList.size()-1;i++){
			aLat1 = (double)latlngList.get(i).get("LAT");
			aLon1 = (double)latlngList.get(i).get("LON");
			aLat2 = (double)latlngList.get(i+1).get("LAT");
			aLon2 = (double)latlngList.get(i+1).get("LON");
			aApart = getDistance(new LatLng(aLat1, aLon1),new LatLng(aLat2, aLon2));
			aTimeCount1 = (long)latlngList.get(i).get("TimeStamp");
			aTimeCount2 = (long)latlngList.get(i+1).get("TimeStamp");
			// The time gap is cast to int before the division. A zero gap with movement gives
			// infinity, which is above any cap; with no movement it gives NaN, which never
			// compares greater.
			aSpeed = aApart/(int)(aTimeCount2-aTimeCount1);
			intervalSpeeds.add(aSpeed);
		}
		
		int removed = 0;
		// Example with cap 10 and speeds 5, 40, 45, 6. At i=1 the next speed is also too fast, so
		// point 2, shared by both intervals, is removed. At i=2 the next speed is within the cap,
		// so nothing more is removed.
		for(int i=0;i<intervalSpeeds.size();i++){
			if(intervalSpeeds.get(i)>maxSpeed){
				// Each speed entry i covers points i and i+1 of the track as given, which the
				// points removed so far have shifted down by removed. If the first interval is too fast
				// and the next is not, the first point goes. If the last interval is too fast and
				// the one before is not, the last point goes. Otherwise, when two intervals in a
				// row are too fast, the point they share (i+1) goes.
				if(i==0 && intervalSpeeds.get(i+1)<=maxSpeed){
					latlngList.remove(0);
					removed++;
				}else if(i==intervalSpeeds.size()-1 && intervalSpeeds.get(intervalSpeeds.size()-2)<=maxSpeed){
					latlngList.remove(latlngList.size()-1);
				}else{
					if(i<intervalSpeeds.size()-1 && intervalSpeeds.get(i+1)>maxSpeed){
						latlngList.remove(i+1-removed);
						removed++;
					}	
				}
			}
		}
	}
	
	/**
	 * Replaces each point's latitude and longitude with the mean of its window after dropping the
	 * window's lowest and highest values, then trims both ends of longer lists. Windows come from
	 * windowDataSelection with width 5, and lists of 3 or fewer points are left alone.
	 */
	public void optimalPointByAverageMedianFilteringAlgorithm(List<Map<String, Object>> latlngList){
		Log.d(TAG, "optimalPointByAverageMedianFilteringAlgorithm");
		if(latlngList.size() <= 3) return;
		
		//对整条曲线进行滤波
		for(int i = 0; i < latlngList.size(); i++){
			// Windows are read from the list while it is being rewritten, so a point's window
			// already holds the filtered values of the points before it.
			double[] windowLatList = windowDataSelection(WIN_TYPE_LAT, latlngList, i, 5);
			double[] windowLonList = windowDataSelection(WIN_TYPE_LON, latlngList, i, 5);
			// An end point's window holds one value, which comes back as is.
			double lat = averageMedianFilteringAlgorithm(windowLatList);
			double lon = averageMedianFilteringAlgorithm(windowLonList);
			latlngList.get(i).put("LAT", lat);
			latlngList.get(i).put("LON", lon);
		}
		//去掉头和尾
		if(latlngList.size() >= 10){
			// The end points had one-value windows and were not filtered. For lists of 10 or more
			// they are dropped, which shortens the list by two.
			latlngList.remove(0);
			latlngList.remove(latlngList.size()-1);
		}
	}
	
	/**
	 * Same sweep as the average-median filter, but using the plain median of each window. An empty
	 * list is left alone, and lists of 10 or more lose their first and last points afterwards.
	 */
	public void optimalPointByMedianFilter(List<Map<String, Object>> latlngList){
		Log.d(TAG, "optimalPointByMedianAlgorithm");
		if(latlngList.size() <= 0) return;
		
		//对整条曲线进行滤波
		for(int i = 0; i < latlngList.size(); i++){
			double[] windowLatList = windowDataSelection(WIN_TYPE_LAT, latlngList, i, 5);
			double[] windowLonList = windowDataSelection(WIN_TYPE_LON, latlngList, i, 5);
			double lat = medianAlgorithm(windowLatList);
			double lon = medianAlgorithm(windowLonList);
			latlngList.get(i).put("LAT", lat);
			latlngList.get(i).put("LON", lon);
		}
		//去掉头和尾
		if(latlngList.size() >= 10){
			latlngList.remove(0);
			latlngList.remove(latlngList.size()-1);
		}
	}
	
	public void optimalPointByDebounceFilter(List<Map<String, Object>> latlngList){
		Log.d(TAG, "optimalPointByDebounceFilter");
		if(latlngList.size() <= 0) return;
		
		//对LAT数据进行防抖滤波
		debounceValue = (double) (latlngList.get(0).get("LAT"));
		// The shared debounce state is seeded from the first latitude, so the first point keeps
		// its value. It is reset again before the longitude pass.
		debounceCounter = 0;
		for(int i = 0; i < latlngList.size(); i++){
			double lat = debounceAlgorithm((double) (latlngList.get(i).get("LAT")));
			latlngList.get(i).put("LAT", lat);
		}
		//对LON数据进行防抖滤波
		debounceValue = (double) (latlngList.get(0).get("LON"));
		debounceCounter = 0;
		for(int i = 0; i < latlngList.size(); i++){
			double lon = debounceAlgorithm((double) (latlngList.get(i).get("LON")));
			latlngList.get(i).put("LON", lon);
		}
	}
	
	/**
	 * Blends each value with the previous output as out = 0.6*new + 0.4*previous out, seeded with
	 * the first value so the first point is unchanged. With a previous output of 10 and a new
	 * value of 20, the next output is 16. Lists of two or fewer points are left alone.
	 */
	public void optimalPointByFirstOrderLagFilter(List<Map<String, Object>> latlngList){
		Log.d(TAG, "optimalPointByDebounceFilter");
		if(latlngList.size() <= 2) return;
		
		//对LAT数据进行一阶滞后滤波
		double lat = (double) (latlngList.get(0).get("LAT"));
		// lat carries the previous output into the next step, and the stored values are replaced
		// as the loop goes.
		for(int i = 0; i < latlngList.size(); i++){
			lat = firstOrderLagAlgorithm((double) (latlngList.get(i).get("LAT")), lat);
			latlngList.get(i).put("LAT", lat);
		}
		//对LON数据进行一阶滞后滤波
		double lon = (double) (latlngList.get(0).get("LON"));
		for(int i = 0; i < latlngList.size(); i++){
			lon = firstOrderLagAlgorithm((double) (latlngList.get(i).get("LON")), lon);
			latlngList.get(i).put("LON", lon);
		}
	}
	
	/**
	 * State for debounceAlgorithm: the value currently held, and how many differing readings in a
	 * row have been seen. optimalPointByDebounceFilter seeds both, and a direct caller of
	 * debounceAlgorithm has to do the same.
	 */
	int debounceCounter = 0;
	double debounceValue;
	
	/**
	 * Axis selectors for windowDataSelection; any other value makes it return null.
	 */
	private int WIN_TYPE_LAT = 1;
	private int WIN_TYPE_LON = 2;
	
	/**
	 * Holds the last accepted value until six readings in a row differ from it, then accepts the
	 * sixth. Any reading equal to the held value resets the count. With 1.0 held and six readings
	 * of 2.0, it returns 1.0 five times and 2.0 on the sixth. The differing readings need not
	 * agree with each other.
	 */
	public double debounceAlgorithm(double value){
		if(debounceValue != value){
			debounceCounter ++;
			if(debounceCounter > 5){
				debounceCounter = 0;
				debounceValue = value;
			}
		}else{
			debounceCounter = 0;
		}
		return debounceValue;
	}
	
	/**
	 * Drops the lowest and highest values and averages the rest. With 2 or fewer values it
	 * averages them all, so a single value comes back unchanged. [3, 1, 9, 2, 4] sorts to 1, 2, 3,
	 * 4, 9 and gives (2+3+4)/3 = 3. The array is sorted in place.
	 */
	private double averageMedianFilteringAlgorithm(double[] data){
		int dataSize = data.length;
		double sum = 0;
		if(dataSize <= 2){
			for(int i = 0 ; i < dataSize ; i++){
				sum += data[i];
			}
			sum /= dataSize;
			return sum;
		}
		bubbleSort(data);
		int num = dataSize-2;
		for(int i = 1 ; i < dataSize-1 ; i++){
			sum += data[i];
		}
		sum /= num;
		return sum;
	}
	
	/**
	 * Returns the middle value of an odd-sized array after sorting it in place, the plain mean of
	 * an even-sized array, and 0 for an empty one. For example, [5, 1, 3] gives 3.
	 * windowDataSelection only builds odd sizes.
	 */
	private double medianAlgorithm(double[] data){
		int dataSize = data.length;
		double sum = 0;
		if(dataSize == 0){
			return 0;
		}
		if(dataSize%2 == 0){
			for(int i = 0 ; i < dataSize ; i++){
				sum += data[i];
			}
			sum /= dataSize;
			return sum;
		}
		bubbleSort(data);
		return data[(data.length-1)/2];//中位值 向下取整
	}
	
	/**
	 * The weights 0.6 on the new value and 0.4 on the previous one sum to 1, so a steady input
	 * passes through unchanged.
	 */
	public double firstOrderLagAlgorithm(double deltaValue, double lastValue){
		return deltaValue*0.6 + lastValue*0.4;
	}
	
	/**
	 * The window stays centred and shrinks near the ends: position 0 gets 1 value, position 1 gets
	 * 3, and the last position gets 1. It ends at the nearer end of the list, so it never reaches
	 * past either end. Returns null for an unknown axis type.
	 */
	private double[] windowDataSelection(int winType, List<Map<String, Object>> latlngList, int position, int winSize){
		double[] data;
		int i = 0, j = 0;  
        int winSide = (winSize - 1) / 2;  
  
        // Near the start of the list. With a 3-point list, position 1 takes all three values
        // starting at index 0.
        if(position <= winSide && position <= latlngList.size() - 1 - position){        //i距左边的距离小于等于2则窗宽为2i+1  
            data = new double[2 * position + 1];  
            for(i = 0; i < 2 * position + 1; i++){  
                if(winType == WIN_TYPE_LAT){
                	data[i] = (double) (latlngList.get(i).get("LAT"));  
                }else if(winType == WIN_TYPE_LON){
                	data[i] = (double) (latlngList.get(i).get("LON")); 
                }else{
                	return null;
                }
            }  
        }else if(latlngList.size() - 1 - position <= winSide){  
            //如果i距离右侧的距离小于等于2，则窗宽为(dataLength-1-i)*2+1，此时dataLength-1=i+(dataLength-1-i)即滑动窗以i为中心，将后侧部分延伸至dataLength-1，以前侧对称延伸获得窗内数据  
            data = new double[(latlngList.size()-1-position)*2+1];  
            // Near the end, the window starts as far before the position as the list reaches after
            // it. With 8 points, position 6 reads indexes 5 to 7.
            for(i = position - (latlngList.size()-1-position); i < latlngList.size(); i++){  
            	if(winType == WIN_TYPE_LAT){
            		data[i-(position-(latlngList.size()-1-position))] = (double) (latlngList.get(i).get("LAT"));  
            	}else if(winType == WIN_TYPE_LON){
            		data[i-(position-(latlngList.size()-1-position))] = (double) (latlngList.get(i).get("LON")); 
                }else{
                	return null;
                  }
            }  
        }else{  
            // Full width otherwise. With 8 points, position 3 reads indexes 1 to 5.
            data = new double[winSize]; //窗内大小必须保证winsize，则窗的左右边界为i-winSide，i+winSide  
            for(i = position-winSide, j = 0; i < position + winSide + 1; i++){  
            	if(winType == WIN_TYPE_LAT){
            		data[j++] = (double) (latlngList.get(i).get("LAT"));  
            	}else if(winType == WIN_TYPE_LON){
            		data[j++] = (double) (latlngList.get(i).get("LON")); 
                }else{
                	return null;
                  }
            }  
        }  
        return data;  
	}
	
	/**
	 * Ascending bubble sort in place. After pass i the i largest values sit at the end, so each
	 * pass stops one place earlier.
	 */
	private void bubbleSort(double[] data){
		for(int i = 1 ; i < data.length ; i++){
			for(int j = 0 ; j < data.length-i ; j++){
				if(data[j] > data[j+1]){
					double temp = data[j];
					data[j] = data[j+1];
					data[j+1] = temp;
				}
			}
		}
	}
	

	/**
	 * Value holder returned by calcCurIndoorShow. As a non-static inner class, each instance keeps
	 * a reference to the shared utility object.
	 */
	class IndoorRunShowBean{
		private int distance;
		private int duration;
		private int frequency;
		private int steps;
		private int calories;
		private int exerciseSource;
		
		public IndoorRunShowBean(int distance, int duration, int frequency, int steps, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.frequency = frequency;
			this.steps = steps;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getFrequency() {
			return frequency;
		}
		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}
		public int getSteps() {
			return steps;
		}
		public void setSteps(int steps) {
			this.steps = steps;
		}
		public int getCalories() {
			return calories;
		}
		public void setCalories(int calories) {
			this.calories = calories;
		}
		public int getExerciseSource() {
			return exerciseSource;
		}
		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * Cadence is the counted steps *60 over the counted duration, in int division: 30 steps over
	 * 60 gives 30. With no statistics rows the source defaults to 1.
	 */
	public IndoorRunShowBean calcCurIndoorShow(List<ExerciseStatisticData> exerciseStatisticDatas, 
			List<ExerciseSportInfoData> exerciseSportInfoDatas){
		int distance;
		int duration;
		int frequency;
		int steps;
		int calories;
		int exerciseSource;

		if(null != exerciseSportInfoDatas && exerciseSportInfoDatas.size() > 1){

			distance = 0;
			duration = 0;
			frequency = 0;
			steps = 0;
			calories = 0;
			
			int tempDistance;
			int tempCalories;
			int tempStep;
			int flag;
			long startTime;
			long finishTime;
			
			// Unlike calcEndData, this loop does not add the first row's distance, calories and
			// steps. Only the rows after it count, each paired with the gap from its predecessor.
			for(int i=1;i<exerciseSportInfoDatas.size();i++){

				startTime = exerciseSportInfoDatas.get(i-1).getTimeStamp();
				finishTime = exerciseSportInfoDatas.get(i).getTimeStamp();
				
				flag = exerciseSportInfoDatas.get(i).getFlag();
				//records flagged 4 are not counted
				if(flag != 4){
					tempDistance = exerciseSportInfoDatas.get(i).getDistance();
					tempCalories = exerciseSportInfoDatas.get(i).getCalories();
					tempStep = exerciseSportInfoDatas.get(i).getSteps();
										
					duration += (int)(finishTime-startTime);
					distance += tempDistance;
					calories += tempCalories;
					steps += tempStep;
				}
			}
			
			if(duration != 0){
				frequency = steps*60/duration;
			}
			
		}else{
			distance = 0;
			duration = 0;
			frequency = 0;
			steps = 0;
			calories = 0;
		}
		// Only the first statistics row is consulted.
		if(exerciseStatisticDatas != null && exerciseStatisticDatas.size() != 0){
			exerciseSource = exerciseStatisticDatas.get(0).getExerciseSource();
		}else{
			exerciseSource = 1;
		}		
		return new IndoorRunShowBean(distance, duration, frequency, 
				steps, calories, exerciseSource);
	}
	
	/**
	 * Value holder returned by calcCurOutdoorRunShow.
	 */
	class OutdoorRunShowBean{
		private int distance;
		private int duration;
		private int steps;
		private int calories;
		private int exerciseSource;

		public OutdoorRunShowBean(int distance, int duration, int steps, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.steps = steps;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getSteps() {
			return steps;
		}
		public void setSteps(int steps) {
			this.steps = steps;
		}
		public int getCalories() {
			return calories;
		}
		public void setCalories(int calories) {
			this.calories = calories;
		}
		public int getExerciseSource() {
			return exerciseSource;
		}
		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * Live outdoor-run figures from the sport info rows, summed the same way as in
	 * calcCurIndoorShow but without cadence. exerciseStatisticDatas must hold at least one row,
	 * because its first element is read without a check.
	 */
	public OutdoorRunShowBean calcCurOutdoorRunShow(List<ExerciseStatisticData> exerciseStatisticDatas, 
			List<ExerciseSportInfoData> exerciseSportInfoDatas){
		int distance;
		int duration;
		int steps;
		int calories;
		int exerciseSource;
		
		if(null != exerciseSportInfoDatas && exerciseSportInfoDatas.size() > 1){

			duration = 0;
			steps = 0;
			calories = 0;
			distance = 0;

			int tempDistance;
			int tempCalories;
			int tempStep;
			int flag;
			long startTime;
			long finishTime;
			
			for(int i=1;i<exerciseSportInfoDatas.size();i++){

				startTime = exerciseSportInfoDatas.get(i-1).getTimeStamp();
				finishTime = exerciseSportInfoDatas.get(i).getTimeStamp();
				
				flag = exerciseSportInfoDatas.get(i).getFlag();
				//records flagged 4 are not counted
				if(flag != 4){
					tempDistance = exerciseSportInfoDatas.get(i).getDistance();
					tempCalories = exerciseSportInfoDatas.get(i).getCalories();
					tempStep = exerciseSportInfoDatas.get(i).getSteps();
					
					duration += (int)(finishTime-startTime);
					
					distance += tempDistance;
					calories += tempCalories;
					steps += tempStep;
				}
			}
			
		}else{
			distance = 0;
			duration = 0;
			steps = 0;
			calories = 0;
		}

		exerciseSource = exerciseStatisticDatas.get(0).getExerciseSource();
		return new OutdoorRunShowBean(distance, duration, 
				steps, calories, exerciseSource);
	}
	
	/**
	 * Value holder returned by calcCurOutdoorCycleShow; its speed is an int.
	 */
	class OutdoorCycleShowBean{
		private int distance;
		private int duration;
		private int speed;
		private int calories;
		private int exerciseSource;

		public OutdoorCycleShowBean(int distance, int duration, int speed, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.speed = speed;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getSpeed() {
			return speed;
		}
		public void setSpeed(int speed) {
			this.speed = speed;
		}
		public int getCalories() {
			return calories;
		}
		public void setCalories(int calories) {
			this.calories = calories;
		}
		public int getExerciseSource() {
			return exerciseSource;
		}
		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * Live cycling figures from the point rows: the Baidu distances and time gaps of unflagged
	 * intervals, the last point's stored speed, and calories from the configured weight.
	 * exerciseStatisticDatas must hold at least one row, because its first element is read without
	 * a check.
	 */
	public OutdoorCycleShowBean calcCurOutdoorCycleShow(List<ExerciseStatisticData> exerciseStatisticDatas, 
			List<ExercisePointData> exercisePointDatas){
		int distance;
		int duration;
		int speed;
		int calories;
		int exerciseSource;
		
		if(null != exercisePointDatas && exercisePointDatas.size() > 1){

			distance = 0;
			duration = 0;
			speed = 0;
			calories = 0;
			
			long startTime;
			long finishTime;
			
			double Latitude1, Longitude1;
			double Latitude2, Longitude2;
			
			for(int i=1;i<exercisePointDatas.size();i++){

				startTime = exercisePointDatas.get(i-1).getTimeStamp();
				finishTime = exercisePointDatas.get(i).getTimeStamp();
				//points flagged 4 are not counted
				if(exercisePointDatas.get(i).getSpecialPoint() != 4){
					//distance between two points
					Latitude1 = exercisePointDatas.get(i-1).getLatitude();
					Longitude1 = exercisePointDatas.get(i-1).getLongitude();
					Latitude2 = exercisePointDatas.get(i).getLatitude();
					Longitude2 = exercisePointDatas.get(i).getLongitude();
					com.baidu.mapapi.model.LatLng ll1 = new com.baidu.mapapi.model.LatLng(Latitude1, Longitude1);
					com.baidu.mapapi.model.LatLng ll2 = new com.baidu.mapapi.model.LatLng(Latitude2, Longitude2);
					double aCalculateDistance = DistanceUtil.getDistance(ll1, ll2);
					
					// The int distance is narrowed after each addition, as in calcEndData, so each
					// fraction is dropped as it comes.
					distance += aCalculateDistance;
					duration += (int)(finishTime-startTime);
					
				}
			}
			
			// The current speed is the last stored point's speed, whatever that point's flag.
			speed   =       exercisePointDatas.get(exercisePointDatas.size()-1).getSpeed();
			//calc calories
			calories = (int)(SPWristbandConfigInfo.getWeight2(context) * distance * RUN_CYCLING_K);
		}else{
			distance = 0;
			duration = 0;
			speed = 0;
			calories = 0;
		}

		exerciseSource = exerciseStatisticDatas.get(0).getExerciseSource();
		return new OutdoorCycleShowBean(distance, duration, 
				speed, calories, exerciseSource);
	}
	
	/**
	 * Duration and distance pair returned by calcCurRunMapDataShow.
	 */
	class RunMapDataBean{
		private int duration;
		private int distance;
		
		public RunMapDataBean(int duration, int distance) {
			super();
			this.duration = duration;
			this.distance = distance;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
	}
	
	public RunMapDataBean calcCurRunMapDataShow(List<ExerciseSportInfoData> exerciseSportInfoDatas){
		int duration;
		int distance;
		
		// Sums the time gaps and distances of the unflagged sport info rows after the first; fewer
		// than two rows gives zeros.
		if(null != exerciseSportInfoDatas && exerciseSportInfoDatas.size() > 1){

			//don't include distance and duration of records flagged 4.
			duration  = 0;
			distance = 0;
			
			int tempDistance;
			long startTime;
			long finishTime;
			int flag;
			
			for(int i=1;i<exerciseSportInfoDatas.size();i++){

				startTime = exerciseSportInfoDatas.get(i-1).getTimeStamp();
				finishTime = exerciseSportInfoDatas.get(i).getTimeStamp();
				
				flag = exerciseSportInfoDatas.get(i).getFlag();
				if(flag != 4){
					tempDistance = exerciseSportInfoDatas.get(i).getDistance();
					duration += (int)(finishTime-startTime);
					distance += tempDistance;
				}
			}
			
		}else{
			distance = 0;
			duration = 0;
		}
		
		return new RunMapDataBean(duration, distance);
	}
	
	/**
	 * Duration and speed pair returned by calcCurCycleMapDataShow.
	 */
	class CycleMapDataBean{
		private int duration;
		private int speed;		

		public CycleMapDataBean(int duration, int speed) {
			super();
			this.duration = duration;
			this.speed = speed;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}
	}
	
	public CycleMapDataBean calcCurCycleMapDataShow(List<ExercisePointData> exercisePointDatas){
		int duration;
		int speed;
		
		// Counts the duration over unflagged point intervals and takes the last point's speed.
		// Fewer than two points returns zeros at once.
		if(null != exercisePointDatas && exercisePointDatas.size() > 1){

			duration = 0;
			speed = 0;
			
			long startTime;
			long finishTime;
			
			for(int i=1;i<exercisePointDatas.size();i++){

				startTime = exercisePointDatas.get(i-1).getTimeStamp();
				finishTime = exercisePointDatas.get(i).getTimeStamp();
				
				//points flagged 4 are not counted
				if (exercisePointDatas.get(i).getSpecialPoint() == 4){
					continue;
				}
				duration += (int)(finishTime-startTime);
				
			}
			speed = exercisePointDatas.get(exercisePointDatas.size()-1).getSpeed();
		}else{
			return new CycleMapDataBean(0, 0);
		}
		
		return new CycleMapDataBean(duration, speed);
	}
	
	
	/**
	 * Every point is added, in the stored order.
	 */
	public List<com.baidu.mapapi.model.LatLng> calcCurTrajectoryBaiduMapShow(List<ExercisePointData> exercisePointDatas){
		List<com.baidu.mapapi.model.LatLng> trajectoryList = new ArrayList<com.baidu.mapapi.model.LatLng>();
		
		// A null or empty input gives an empty list, never null; points flagged 4 are drawn too.
		if(null != exercisePointDatas && exercisePointDatas.size() != 0){
			
			for(int i=0; i<exercisePointDatas.size(); i++){

				double latitude = exercisePointDatas.get(i).getLatitude();
				double longitude = exercisePointDatas.get(i).getLongitude();
				trajectoryList.add(new com.baidu.mapapi.model.LatLng(latitude,longitude));

			}
			
		}
		
		return trajectoryList;
	}
	
	/**
	 * Same as the Baidu version: every point is added.
	 */
	public List<LatLng> calcCurTrajectoryGoogleMapShow(List<ExercisePointData> exercisePointDatas){
		// Builds Google Maps LatLng values from the stored coordinates as they are, with no
		// conversion. A null or empty input gives an empty list.
		List<LatLng> trajectoryList = new ArrayList<LatLng>();
		
		if(null != exercisePointDatas && exercisePointDatas.size() != 0){
			
			for(int i=0; i<exercisePointDatas.size(); i++){
				
				double latitude = exercisePointDatas.get(i).getLatitude();
				double longitude = exercisePointDatas.get(i).getLongitude();
				trajectoryList.add(new LatLng(latitude, longitude));
				
			}
			
		}
		
		return trajectoryList;
	}
	
	// 转换
	public double speed1Tospeed(double aCalculateSpeed) {
		// Returns 16 divided by the input, so 2.0 gives 8.0 and 0 gives infinity.
		double aResultSpeed = 0;
		double aCalculateTime;
		aCalculateTime = (double) 1 / (aCalculateSpeed * 1);
		aResultSpeed = aCalculateTime * 16;
		
		return aResultSpeed;
	}
	
	/**
	 * Constants for the coordinate formulas below. pi is used throughout them, and a and ee set
	 * the scale that turns the polynomial offsets into degrees.
	 */
	public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	public static double pi = 3.1415926535897932384626;
	public static double a = 6378245.0;
	public static double ee = 0.00669342162296594323;

	/**
	 * Latitude offset as a function of x = longitude - 105 and y = latitude - 35, built from a
	 * polynomial and sine terms. transform converts the result into degrees.
	 */
	public double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Longitude counterpart of transformLat, taking the same x and y. Apart from the shared first
	 * sine group, its sine terms depend on x where transformLat's depend on y.
	 */
	public double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * 公开：判断是否需要转换
	 */
	public boolean outOfChina(double lat, double lon) {
		// A rough bounding box in degrees; points on its edges count as inside. The converters
		// return any point outside the box unchanged.
		if (lon < 72.004 || lon > 137.8347)
			return true;
		if (lat < 0.8293 || lat > 55.8271)
			return true;
		return false;
	}

	/**
	 * 公开：GPS坐标转换为GCJ-02坐标
	 */
	public double[] transform(double wgsLat, double wgsLon) {
		if (outOfChina(wgsLat, wgsLon)) {
			return new double[] { wgsLat, wgsLon };
		}
		// The offsets are evaluated at the distance from latitude 35 and longitude 105, then
		// scaled below.
		double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
		double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
		double radLat = wgsLat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Each offset is turned into degrees by dividing it by the length of one degree. For
		// latitude that length comes from a meridian radius built from a, ee and the latitude; for
		// longitude it comes from the parallel radius a/sqrtMagic*cos(lat).
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		double mgLat = wgsLat + dLat;
		double mgLon = wgsLon + dLon;
		return new double[] { mgLat, mgLon };
	}


	/**
	 *  GPS84_To_Gcj02()转换到高德坐标
	 */
	public double[] gps84_To_Gcj02(double lat, double lon) {
		// Same computation as transform, so both give identical results for the same input.
		if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		double mgLat = lat + dLat;
		double mgLon = lon + dLon;
		return new double[] { mgLat, mgLon };
	}

	/**
	 * GCJ-02坐标近似转换回GPS坐标
	 */
	public double[] gcj02_To_Gps84(double lat, double lon) {
		// One-step inverse: the forward shift is measured at the given point and subtracted,
		// giving 2*input - transform(input). If the forward shift there is +0.002 in latitude, the
		// result is the input minus 0.002. Points outside the box come back unchanged, because
		// transform returns them as they are.
		double[] gps = transform(lat, lon);
		double lontitude = lon * 2 - gps[1];
		double latitude = lat * 2 - gps[0];
		return new double[] { latitude, lontitude };
	}

	/**
	 * Asks Play services about the context captured by the first getInstance call. Any result
	 * other than SUCCESS counts as unavailable.
	 */
	public boolean isGoogleMapUseful(){//true if Google Play services are available
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
}

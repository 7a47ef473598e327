/*
 * Moves a wristband user's sport, sleep, heart-rate and blood-pressure records between the local
 * greenDAO store and the Bmob cloud. Downloading starts in syncDataFromServerV2, which works out a
 * day window, then loadAsync walks it one month at a time and hands each month to queryDatabase,
 * which parses each day's JSON row and saves the records locally. Uploading starts in
 * syncDatatoServerUserCloudMethodV2, which runs the four per-type uploads one after another; each
 * one loads local records by the last upload stamp, groups them per day with searchObject, and
 * sends them to a cloud endpoint. The only state the two flows keep between runs is two dates held
 * in SPWristbandConfigInfo, and both flows read the current BmobUser's object id. DatabaseDate and
 * HrpDatabaseDate convert between packed yyyyMMdd integers, calendar fields and second-based
 * stamps for the bean converters.
 */
package com.smile.android.wristbanddemo.bmob;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobACL;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.QueryListener;

import com.smile.android.wristbanddemo.bmob.bean.BloodPressure;
import com.smile.android.wristbanddemo.bmob.bean.Hrp;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.bmob.bean.Sleep;
import com.smile.android.wristbanddemo.bmob.bean.Sports;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持云端同步管理类
 */
public class BmobDataSyncManager {
    private static final String TAG = "BmobDataSyncManager";
    /**
     * Switches the log calls guarded by if (D); the unguarded Log calls run either way.
     */
    private static final boolean D = true;

    public static void syncDataFromServerV2(Context context, SyncListen listen) {
        // Uses a look-back of 5 days, so the window starts 6 days before the stored history sync
        // date.
        syncDataFromServerV2(5, context, listen);
    }

    /**
     * Fetches cloud records for the days before the stored history sync date and saves them
     * locally. On success it stores the window's start as the new history sync date, so each
     * successful run moves the stored date further back by days + 1. For example, with days 5 and
     * a stored date on the 10th of a month, the window runs from the 4th to the 10th, and the next
     * run starts from the 4th.
     */
    public static void syncDataFromServerV2(int days, final Context context, final SyncListen listen) {
        Log.d(TAG, "syncDataFromServerV2");
        String lastSyncDate = SPWristbandConfigInfo.getBmobLastHistorySyncDate(context);
        // With no stored date, the end of the window comes from UtilDate.getNextDate in the same
        // yyyyMMdd form.
        if (lastSyncDate == null) {
            lastSyncDate = UtilDate.getNextDate("yyyyMMdd");
        }
        Log.e(TAG, "lastSyncDate" + lastSyncDate);

        // The end of the window is kept in its own Calendar because loadAsync moves
        // needSyncDateCalendar forward month by month; a shared instance would move the end bound
        // along with it.
        Calendar lastSyncDateCalendar = UtilDate.getCalendarFromDate(lastSyncDate, "yyyyMMdd");

        Calendar needSyncDateCalendar = UtilDate.getCalendarFromDate(lastSyncDate, "yyyyMMdd");
        // 向前推days + 1天
        needSyncDateCalendar.add(Calendar.DATE, -(days + 1));
        // The start is formatted before loadAsync runs, because loadAsync adds months to
        // needSyncDateCalendar. The string therefore keeps the window's real start for the save in
        // onComplete.
        final String needSyncDate = UtilDate.getDateFromCalendar(needSyncDateCalendar, "yyyyMMdd");
        Log.i(TAG, "syncDataFromServerV2, lastSyncDate: " + lastSyncDate + ", needSyncDate: " + needSyncDate);
        // isStart is true only here, so only the first month's query gets a lower date bound.
        loadAsync(needSyncDateCalendar, lastSyncDateCalendar, true, new LoadCallback() {
            @Override
            public void onError(BmobException e) {
                listen.onSyncDone(e);
            }
            @Override
            public void onComplete() {
                // The date is saved only on completion; after an error the stored date stays as it
                // was, and the next run asks for the same window again.
                SPWristbandConfigInfo.setBmobLastHistorySyncDate(context, needSyncDate);
                listen.onSyncDone(null);
            }
        });
    }

    /**
     * 从needSyncDateCalendar开始, 往后加载数据到lastSyncDateCalendar, 每加载完一个月的数据则递归调用该函数加载下个月
     */
    private static void loadAsync(Calendar needSyncDateCalendar, final Calendar lastSyncDateCalendar, boolean isStart, final LoadCallback callback) {
        // Each call handles the month of needSyncDateCalendar and either stops or calls itself
        // from inside the query callback, so the months are fetched strictly one after another.
        if (D) Log.d(TAG, "loadAsync: isStart - " + isStart);
        String startDateStr = UtilDate.getDateFromCalendar(needSyncDateCalendar, "yyyyMMdd"); // 开始时间
        // The first six characters of the cursor are yyyyMM, so each month is read from its own
        // table named Data followed by that year and month.
        String tableName = startDateStr.substring(0, 6); // yyyyMM

        // Later months drop the lower bound and are read from their first day. The first month
        // keeps it, and queryDatabase treats it as exclusive, so the window's own start day is not
        // fetched.
        if (!isStart) {
            startDateStr = null;
        }
        String endDateStr = null;
        // Only the month that contains the end date gets an upper bound; earlier months are read
        // to their last row.
        if (lastSyncDateCalendar.get(Calendar.MONTH) == needSyncDateCalendar.get(Calendar.MONTH)
                && lastSyncDateCalendar.get(Calendar.YEAR) == needSyncDateCalendar.get(Calendar.YEAR)) {
            endDateStr = UtilDate.getDateFromCalendar(lastSyncDateCalendar, "yyyyMMdd"); //结束时间
        }
        queryDatabase("Data" + tableName, startDateStr, endDateStr, new SyncListen() {
            @Override
            public void onSyncDone(BmobException e) {
                if (e != null) {
                    if (D) Log.e(TAG, "loadAsync error: " + e);
                    callback.onError(e);
                } else {
                    // The same year-and-month test as above decides whether this was the last
                    // month. If so, the walk completes; if not, the cursor moves on one month.
                    if (lastSyncDateCalendar.get(Calendar.MONTH) == needSyncDateCalendar.get(Calendar.MONTH)
                            && lastSyncDateCalendar.get(Calendar.YEAR) == needSyncDateCalendar.get(Calendar.YEAR)) {
                        callback.onComplete();
                        if (D) Log.d(TAG, "loadAsync completed success!");
                    } else {
                        // If add clamps the day to the end of a shorter month, nothing here is
                        // affected, because later steps read only the cursor's year and month.
                        needSyncDateCalendar.add(Calendar.MONTH, 1);
                        loadAsync(needSyncDateCalendar, lastSyncDateCalendar, false, callback);
                    }
                }
            }
        });
    }

    /**
     * Runs one query on the given table for the current user's rows and saves every record it
     * returns through GlobalGreenDAO. The result reaches the caller only through listen: null
     * after all rows are saved, otherwise the error. The boolean return is true whether or not the
     * query succeeds.
     */
    public static boolean queryDatabase(String tableName, String startDate, String endDate, final SyncListen listen) {
        Log.d(TAG, "queryDatabase " + tableName + " [" + startDate + ", " + endDate + "]");
        // 注: 按照天的字符串值查询数据, 但比较大小需要整形值, 所以要先把字符串先转为int再比较
        MyUser user = BmobUser.getCurrentUser(MyUser.class); // 查询当前用户的数据
        BmobQuery query = new BmobQuery<>(tableName);
        // The user's objectId limits the query to rows whose uid field matches the logged-in user.
        query.addWhereEqualTo("uid", user.getObjectId());
        // Each row holds one day, so 31 rows are enough for the longest month; the result is
        // capped at that count.
        query.setLimit(31);
        if (startDate != null) {
            // yyyyMMdd strings are parsed to 8-digit ints, which fit in an int and sort in
            // calendar order. The lower bound is exclusive (date > start); the upper bound below
            // is inclusive (date <= end).
            query.addWhereGreaterThan("date", Integer.parseInt(startDate));
        }
        if (endDate != null) {
            query.addWhereLessThanOrEqualTo("date", Integer.parseInt(endDate));
        }
        query.findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    if (D) Log.d(TAG, "queryDatabase, success");
                    // 成功拿到jsonarray
                    try {
                        Log.e(TAG, "jsonArray.length() : " + jsonArray.length());
                        // Each element is one day's row. Any of its four record arrays may be
                        // absent, and each one present is saved independently.
                        for (int i = 0; i < jsonArray.length(); i++) { // 每一个循环表示一天的测量记录
                            JSONObject jsonObject = jsonArray.getJSONObject(i);  //取出每一天的json数据
                            Log.e(TAG, "jsonObject " + i + " : " + jsonObject);
                            //解析HeartRate心率数据
                            if (jsonObject.has("HeartRate") == true) {
                                // Reading the field with optString and parsing it again accepts
                                // the value whether it is stored as a JSON array or as that
                                // array's string form.
                                JSONArray heartRateArray = new JSONArray(jsonObject.optString("HeartRate"));
                                for (int j = 0; j < heartRateArray.length(); j++) {
                                    JSONObject hrObject = heartRateArray.getJSONObject(j);
                                    String value = hrObject.optString("value");
                                    String time = hrObject.optString("time");
                                    // time is in seconds; for example, 60 becomes 60000 ms. The
                                    // Date getters read the device's default time zone and count
                                    // years from 1900 and months from 0, hence the +1900 and +1
                                    // below. The minute-of-day is hours * 60 + minutes, so 08:30
                                    // gives 510.
                                    Date recordDate = (new Date(Long.parseLong(time) * 1000));  //注意java存储的是毫秒级
                                    HrpData hrpData = new HrpData(null, recordDate.getYear() + 1900, recordDate.getMonth() + 1,
                                            recordDate.getDate(), recordDate.getHours() * 60 + recordDate.getMinutes(),
                                            Integer.parseInt(value), Long.parseLong(time), new Date());
                                    // The original seconds value is stored alongside the split
                                    // fields, and new Date() records when this copy was made.
                                    GlobalGreenDAO.getInstance().saveHrpData(hrpData);
                                }
                            }
                            //解析Sleep睡眠数据
                            if (jsonObject.has("Sleep") == true) {
                                JSONArray sleepArray = new JSONArray(jsonObject.optString("Sleep"));
                                for (int j = 0; j < sleepArray.length(); j++) {
                                    JSONObject sleepObject = sleepArray.getJSONObject(j);
                                    String minute = sleepObject.optString("minute");
                                    String date = sleepObject.optString("date");
                                    String mode = sleepObject.optString("mode");
                                    //转成成数据库所需要的date,直接保存进数据库
                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    SleepData sleepData = new SleepData(null, databaseDate.year, databaseDate.month, databaseDate.day,
                                            Integer.parseInt(minute), Integer.parseInt(mode), new Date());
                                    GlobalGreenDAO.getInstance().saveSleepData(sleepData);
                                }
                            }
                            // 解析Sport,必要数据
                            if (jsonObject.has("Sport") == true) {
                                JSONArray sportArray = new JSONArray(jsonObject.optString("Sport"));
                                for (int j = 0; j < sportArray.length(); j++) {
                                    JSONObject sportObject = sportArray.getJSONObject(j);
                                    String calory = sportObject.optString("calory");
                                    String date = sportObject.optString("date");
                                    String distance = sportObject.optString("distance");
                                    String offset = sportObject.optString("offset");
                                    String steps = sportObject.optString("steps");
                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    // Cloud sport entries carry a single steps value. These two
                                    // step fields are stored as 0, and steps goes into the slot
                                    // between them.
                                    int stepHigh = 0;
                                    int stepLowOffset = 0;
                                    SportData sportData = new SportData(null, databaseDate.year, databaseDate.month, databaseDate.day,
                                            Integer.parseInt(offset), stepHigh, Integer.parseInt(steps), stepLowOffset,
                                            Integer.parseInt(calory), Integer.parseInt(distance), new Date());
                                    GlobalGreenDAO.getInstance().saveSportData(sportData);
                                }
                            }


                            // 解析bloodPressure, 血压
                            if (jsonObject.has("bloodPressure") == true) {
                                Log.d(TAG, "解析血压数据");
                                JSONArray bpArray = new JSONArray(jsonObject.optString("bloodPressure"));
                                for (int j = 0; j < bpArray.length(); j++) {
                                    JSONObject bpObject = bpArray.getJSONObject(j);
                                    String minute = bpObject.optString("minute");
                                    String date = bpObject.optString("date");
                                    String lowValue = bpObject.optString("lowValue");
                                    String highValue = bpObject.optString("highValue");
                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    BpData bpData = new BpData(null, databaseDate.year, databaseDate.month, databaseDate.day,
                                            Integer.valueOf(minute), Integer.valueOf(lowValue), Integer.valueOf(highValue), 0L, new Date());
                                    GlobalGreenDAO.getInstance().saveBpData(bpData);
                                }
                            }
                        }
                        // Reached only after every row has been parsed and saved; rows saved
                        // before a JSONException stay saved.
                        listen.onSyncDone(null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // The JSONException is wrapped in a BmobException, so callers handle a
                        // single error type.
                        listen.onSyncDone(new BmobException(e1.toString() + "1111"));
                    }
                } else {
                    Log.e(TAG, e.getMessage() + "," + e.getErrorCode() + "2222");
                    listen.onSyncDone(e);
                }
            }
        });
        return true;
    }


    public static void syncDatatoServerUserCloudMethodV2(final Context context, final SyncListen listen) {
        String lastSyncDateStr = SPWristbandConfigInfo.getBmobLastSyncDate(context);
        // With no stored stamp, a fixed 1970 value in the same yyyy-MM-dd HH:mm:ss format is used,
        // so stringToDate parses it like a stored stamp.
        if(lastSyncDateStr == null) {
            lastSyncDateStr = "1970-01-01 00:00:00";
        }

        final Date lastSyncDate = UtilDate.stringToDate(lastSyncDateStr, "yyyy-MM-dd HH:mm:ss");
        // Taken before the records are loaded, so records saved while the uploads run are sent
        // next time.
        final String syncStartDate = UtilDate.getCurDate("yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, "syncDatatoServerUserCloudMethodV2, lastSyncDateStr: " + lastSyncDateStr);

        // The uploads run in the order sport, sleep, heart rate, blood pressure, and each starts
        // only after the previous one reports no error. The first failure ends the chain and is
        // passed to listen. Since the stamp is then not stored, the next run sends again the types
        // that had already succeeded.
        syncSportDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
            @Override
            public void done(Object o, BmobException e) {
                if (e == null) {
                    syncSleepDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
                        @Override
                        public void done(Object o, BmobException e) {
                            if (e == null) {
                                syncHrpDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
                                    @Override
                                    public void done(Object o, BmobException e) {
                                        if (e == null) {
                                            syncBpDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
                                                @Override
                                                public void done(Object o, BmobException e) {
                                                    if (e == null) {
                                                        // The stamp is stored only after all four uploads
                                                        // have succeeded. Records are selected against
                                                        // this value on the next run.
                                                        SPWristbandConfigInfo.setBmobLastSyncDate(context, syncStartDate);
                                                        listen.onSyncDone(null);
                                                    } else {
                                                        Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - bp, error:" + e.getMessage() + ", " + e.getErrorCode());
                                                        listen.onSyncDone(e);
                                                    }

                                                }
                                            });
                                        } else {
                                            Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - hrp, error:" + e.getMessage() + ", " + e.getErrorCode());
                                            listen.onSyncDone(e);
                                        }
                                    }
                                });
                            } else {
                                Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - sleep, error:" + e.getMessage() + ", " + e.getErrorCode());
                                listen.onSyncDone(e);
                            }
                        }
                    });
                } else {
                    Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - sport, error:" + e.getMessage() + ", " + e.getErrorCode());
                    listen.onSyncDone(e);
                }
            }
        });
    }

    /**
     * Scans list in order and returns the first object whose int "date" equals date, or null if
     * none matches. An element without a readable "date" is logged and skipped. For example, with
     * entries for days 0301 and 0302 of a month, searching for the 0302 value returns the second
     * entry.
     */
    public static JSONObject searchObject(final JSONArray list, final Integer date) {
        Log.e(TAG, "searchObject : list.length() : " + list.length());
        for (int i = 0; i < list.length(); i++) { //list 中含有数组
            JSONObject jsonObject = null;
            try {
                jsonObject = list.getJSONObject(i);  //取出每个对象
                int intDate = jsonObject.getInt("date"); //取出日期判断是否相同
                if (intDate == date.intValue()) {
                    return jsonObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null; //找不到则返回null
    }


    /**
     * Sends sport records selected by lastSyncDate to the updateMultiSportDataV2 endpoint. The
     * body is {"list":[{uid, date, data:[...]}]}, with one outer entry per distinct yyyyMMdd date
     * and each record appended to its day's data array.
     */
    private static void syncSportDataToServiceUseCloudMethodV2(Date lastSyncDate, CloudCodeListener listener) {
        List<SportData> sportDataList = GlobalGreenDAO.getInstance().loadSportDataByDate(lastSyncDate);
        // With nothing to send, the listener is called directly with two nulls, so the upload
        // chain goes on to the next type without a network call.
        if (sportDataList.size() != 0) {
            Log.e(TAG, "syncSportDataToServiceUseCloudMethodV2");
            JSONObject params = new JSONObject();
            JSONArray list = new JSONArray();

            try {
                for (SportData sportData : sportDataList) {
                    Sports sports = LocalSportDataToBmobSportData(sportData);
                    // Grouping uses the packed int date; two records from the same day end up in
                    // one outer entry, in list order.
                    JSONObject jsonObject = searchObject(list, sports.getDate());
                    if (jsonObject == null) {
                        JSONObject objectStruct = new JSONObject();
                        objectStruct.put("uid", sports.getUid());
                        objectStruct.put("date", sports.getDate());
                        JSONArray jsonDataArray = new JSONArray();
                        objectStruct.put("data", jsonDataArray);
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("calory", sports.getCalory());
                            jsonDataObject.put("date", sports.getDate());
                            jsonDataObject.put("distance", sports.getDistance());
                            jsonDataObject.put("offset", sports.getOffset());
                            jsonDataObject.put("steps", sports.getSteps());
                            jsonDataObject.put("uid", sports.getUid());
                            jsonDataArray.put(jsonDataObject);
                        }
                        list.put(objectStruct); //如果未找到相应的时间日期添加
                    } else {
                        //已经找到日期, 更新data结构
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data"); //根据key取出value
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("calory", sports.getCalory()); //内层数据
                            jsonDataObject.put("date", sports.getDate());
                            jsonDataObject.put("distance", sports.getDistance());
                            jsonDataObject.put("offset", sports.getOffset());
                            jsonDataObject.put("steps", sports.getSteps());
                            jsonDataObject.put("uid", sports.getUid());
                            jsonDataArray.put(jsonDataObject);
                        }
                    }
                }
                params.put("list", list);
                Log.i(TAG, "syncDatatoServerV2(Sport), params.toString(): " + params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint's reply, or its error, goes straight to the caller's listener, which
            // runs the next step of the chain.
            new AsyncCustomEndpoints().callEndpoint("updateMultiSportDataV2", params, listener);

        } else {
            Log.d(TAG, "syncSportDataToServiceUseCloudMethodV2, no data need send.");
            listener.done(null, null);
        }

    }


    /**
     * Sends sleep records to updateMultiSleepDataV2 in the same per-day list shape as the sport
     * upload; each data entry carries minute and mode.
     */
    private static void syncSleepDataToServiceUseCloudMethodV2(Date lastSyncDate, CloudCodeListener listener) {
        List<SleepData> sleepDataList = GlobalGreenDAO.getInstance().loadSleepDataByDate(lastSyncDate);
        if (sleepDataList.size() != 0) {
            JSONObject params = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                for (SleepData sleepData : sleepDataList) {
                    Sleep sleep = LocalSleepDataToBmobSleepData(sleepData);
                    JSONObject jsonObject = searchObject(list, sleep.getDate());
                    if (jsonObject == null) {
                        JSONObject objectStruct = new JSONObject();
                        objectStruct.put("uid", sleep.getUid());
                        objectStruct.put("date", sleep.getDate());
                        JSONArray jsonDataArray = new JSONArray();
                        objectStruct.put("data", jsonDataArray);
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("uid", sleep.getUid());
                            jsonDataObject.put("date", sleep.getDate());
                            jsonDataObject.put("minute", sleep.getMinute());
                            jsonDataObject.put("mode", sleep.getMode());
                            jsonDataArray.put(jsonDataObject);
                        }
                        list.put(objectStruct); //如果未找到相应的时间日期添加到list
                    } else {
                        //已经找到日期, 更新data结构
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data"); //根据key取出value
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("uid", sleep.getUid()); //内层数据
                            jsonDataObject.put("date", sleep.getDate());
                            jsonDataObject.put("minute", sleep.getMinute());
                            jsonDataObject.put("mode", sleep.getMode());
                            jsonDataArray.put(jsonDataObject);
                        }
                    }
                }
                params.put("list", list);
                Log.i(TAG, "syncDatatoServer(Sleep)V2, params.toString(): " + params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AsyncCustomEndpoints().callEndpoint("updateMultiSleepDataV2", params, listener);
        } else {
            Log.d(TAG, "syncSleepDataToServiceUseCloudMethodV2, no data need send.");
            // An empty selection ends this step at once with no error, so the heart-rate upload
            // starts next.
            listener.done(null, null);
        }
    }

    /**
     * Sends heart-rate records to updateMultiHrpDataV2, grouped per day. Each entry's time is the
     * second stamp from getDateStampByRealSample, while the grouping date comes from the record's
     * year, month and day fields.
     */
    private static void syncHrpDataToServiceUseCloudMethodV2(Date lastSyncDate, CloudCodeListener listener) {
        List<HrpData> hrpDataList = GlobalGreenDAO.getInstance().loadHrpDataByDate(lastSyncDate);
        if (hrpDataList.size() != 0) {
            JSONObject params = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                for (HrpData hrpData : hrpDataList) {
                    Hrp hrp = LocalHrpDataToBmobHrpData(hrpData);
                    JSONObject jsonObject = searchObject(list, hrp.getDate());
                    if (jsonObject == null) {
                        JSONObject objectStruct = new JSONObject();
                        objectStruct.put("uid", hrp.getUid());
                        objectStruct.put("date", hrp.getDate());
                        JSONArray jsonDataArray = new JSONArray();
                        objectStruct.put("data", jsonDataArray);
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("uid", hrp.getUid());
                            jsonDataObject.put("date", hrp.getDate());
                            jsonDataObject.put("time", hrp.getTime());
                            jsonDataObject.put("value", hrp.getValue());
                            jsonDataArray.put(jsonDataObject);
                        }
                        list.put(objectStruct); //如果未找到相应的时间日期添加
                    } else {
                        //已经找到日期, 更新data结构
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data"); //根据key取出value
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("uid", hrp.getUid());
                            jsonDataObject.put("date", hrp.getDate());
                            jsonDataObject.put("time", hrp.getTime());
                            jsonDataObject.put("value", hrp.getValue());
                            jsonDataArray.put(jsonDataObject);
                        }
                    }
                }
                params.put("list", list);
                Log.i(TAG, "syncDatatoServerV2(Hrp), params.toString(): " + params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AsyncCustomEndpoints().callEndpoint("updateMultiHrpDataV2", params, listener);
        } else {
            Log.d(TAG, "syncHrpDataToServiceUseCloudMethodV2, no data need send.");
            listener.done(null, null);
        }
    }


    /**
     * Sends blood-pressure records to updateMultiBpDataV2 in the same per-day shape. This is the
     * last step of the chain, so its listener is the one that stores the upload stamp.
     */
    private static void syncBpDataToServiceUseCloudMethodV2(Date lastSyncDate, CloudCodeListener listener) {
        List<BpData> bpDataList = GlobalGreenDAO.getInstance().loadBpDataByDate(lastSyncDate);
        if (bpDataList.size() != 0) {
            Log.e(TAG, "syncBpDataToServiceUseCloudMethodV2");
            JSONObject params = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                for (BpData bpData : bpDataList) {
                    BloodPressure bloodPressure = LocalBpDataToBmobBpData(bpData);
                    JSONObject jsonObject = searchObject(list, bloodPressure.getDate());
                    if (jsonObject == null) {
                        JSONObject objectStruct = new JSONObject();
                        objectStruct.put("uid", bloodPressure.getUid());
                        objectStruct.put("date", bloodPressure.getDate());
                        JSONArray jsonDataArray = new JSONArray();
                        objectStruct.put("data", jsonDataArray);
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("minute", bloodPressure.getMinute());
                            jsonDataObject.put("date", bloodPressure.getDate());
                            jsonDataObject.put("lowValue", bloodPressure.getLowValue());
                            jsonDataObject.put("highValue", bloodPressure.getHighValue());
                            jsonDataObject.put("uid", bloodPressure.getUid());
                            jsonDataArray.put(jsonDataObject);
                        }
                        list.put(objectStruct); //如果未找到相应的时间日期添加
                    } else {
                        //已经找到日期, 更新data结构
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data"); //根据key取出value
                        {
                            JSONObject jsonDataObject = new JSONObject();
                            jsonDataObject.put("minute", bloodPressure.getMinute());
                            jsonDataObject.put("date", bloodPressure.getDate());
                            jsonDataObject.put("lowValue", bloodPressure.getLowValue());
                            jsonDataObject.put("highValue", bloodPressure.getHighValue());
                            jsonDataObject.put("uid", bloodPressure.getUid());
                            jsonDataArray.put(jsonDataObject);
                        }
                    }
                }
                params.put("list", list);
                Log.i(TAG, "syncDatatoServerV2(Bp), params.toString(): " + params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AsyncCustomEndpoints().callEndpoint("updateMultiBpDataV2", params, listener);
        } else {
            Log.d(TAG, "syncBpDataToServiceUseCloudMethodV2, no data need send.");
            listener.done(null, null);
        }
    }





    // 同步完后调用
    public static abstract class SyncListen {
        /**
         * e is null on success and carries the failure otherwise.
         */
        public abstract void onSyncDone(BmobException e);
    }

    // 按月加载时调用
    public static abstract class LoadCallback {
        /**
         * Each step of loadAsync calls onError, calls onComplete, or moves on to the next month;
         * the first error ends the walk, so onComplete follows only a run with no errors.
         */
        public abstract void onError(BmobException e);

        public abstract void onComplete();
    }

    //格式化好的日期， 兼容服务器或者数据库的日期存储
    public static class DatabaseDate {
        /**
         * Months run 1 to 12 here, not 0 to 11 as in Calendar. Together the three fields pack into
         * the yyyyMMdd integer used as the cloud "date" field.
         */
        public int year;
        public int month;
        public int day;

        public DatabaseDate(int year, int month, int day) {         // month : 1...12
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Same packing as getDateIntValue, as a string; for example, month 3 and day 4 give Y *
         * 10000 + 304 for year Y.
         */
        public String getDateStringValue() {
            return String.valueOf(year * 10000 + month * 100 + day);
        }

        /**
         * year * 10000 + month * 100 + day keeps calendar order as integer order, which is why
         * queryDatabase can compare the date column numerically.
         */
        public int getDateIntValue() {
            return (year * 10000 + month * 100 + day);
        }

        public static DatabaseDate getDateByString(int date) {
            // Turns the packed int back into its decimal string, so a value such as 20000304
            // splits as year 2000, month 03, day 04.
            return getDateByString(String.valueOf(date));
        }

        /**
         * Reads fixed positions 0-4, 4-6 and 6-8. A string shorter than 8 characters throws
         * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
         */
        public static DatabaseDate getDateByString(String date) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            return new DatabaseDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        }
    }

    //格式化好的hrp日期， 兼容服务器或者数据库的日期存储
    //minute: 表示分钟
    public static class HrpDatabaseDate {
        /**
         * minute is the minute of the day (0 to 1439), and month runs 1 to 12. Together with
         * second they locate a single sample in local time.
         */
        public int year;
        public int month;
        public int day;
        public int minute;
        public int second = 0;  //默认为0

        public HrpDatabaseDate(int year, int month, int day, int minute) {
            // Leaves second at 0.
            this(year, month, day, minute, 0);
        }

        public HrpDatabaseDate(int year, int month, int day, int minute, int second) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.minute = minute;
            this.second = second;
        }

        /**
         * Sets every field from year down to millisecond so nothing is left over from the current
         * time that getInstance starts with. The hour and minute come from the minute of day, so
         * 510 gives 08:30. The result is divided by 1000, giving seconds in the device's time
         * zone.
         */
        public Long getDateStamp() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);        // 注意:Calendar.MONTH以 0-11 代表1 - 12
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, minute / 60);
            calendar.set(Calendar.MINUTE, minute % 60);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis() / 1000; //注意,返回的是秒
        }

        public static HrpDatabaseDate getDateByString(String date) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            // Builds a date at minute 0, which is midnight of that day.
            return new HrpDatabaseDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0);
        }

        public static HrpDatabaseDate getDateByLong(Long dateStamp) {
            // The reverse of getDateStamp: seconds are turned into milliseconds and then split in
            // the default time zone, with any seconds part dropped because the four-argument
            // constructor sets second to 0.
            Date curDate = (new Date(dateStamp * 1000));  //注意java存储的是毫秒级
            int year = curDate.getYear() + 1900;
            int month = curDate.getMonth() + 1;
            int day = curDate.getDate();
            int minute = curDate.getHours() * 60 + curDate.getMinutes();
            return new HrpDatabaseDate(year, month, day, minute);
        }
    }



    /**
     * Bmob Cloud Sportdata translate to local DB Sportdata
     */
    public static SportData BmobSportDataToLocalSportData(Sports sports) {
        // The packed int date is split through DatabaseDate, and the cloud createdAt string
        // becomes the local creation time. The two step fields with no cloud value are set to 0.
        Log.d(TAG, "BmobSportDataToLocalSportData");
        DatabaseDate date = DatabaseDate.getDateByString(sports.getDate());
        Date creatDate = UtilDate.stringToDate(sports.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        return new SportData(null, date.year, date.month, date.day,
                sports.getOffset(), 0, sports.getSteps(), 0, sports.getCalory(), sports.getDistance(), creatDate);
    }

    /**
     * Local DB sportdata translate to Bmob Cloud sportdata
     */
    public static Sports LocalSportDataToBmobSportData(SportData sportData) {
        // The current user supplies both the uid written into the record and the subject of the
        // ACL below, which grants that user read and write access.
        MyUser user = BmobUser.getCurrentUser(MyUser.class); //user uid
        DatabaseDate date = new DatabaseDate(sportData.getYear(), sportData.getMonth(), sportData.getDay());

        Sports sports = new Sports();
        // Packs year, month and day into the yyyyMMdd int that the uploads group by.
        sports.setDate(date.getDateIntValue());  //把年月日拼接起来
        sports.setOffset(sportData.getOffset());
        sports.setSteps(sportData.getStepCount());
        sports.setDistance(sportData.getDistance());
        sports.setCalory(sportData.getCalory());
        sports.setUid(user.getObjectId());
        BmobACL sportACL = new BmobACL();
        sportACL.setReadAccess(user, true);
        sportACL.setWriteAccess(user, true);
        sports.setACL(sportACL);
        return sports;
    }

    /**
     * Bmob Cloud Sleepdata translate to local DB Sleepdata
     */
    public static SleepData BmobSleepDataToLocalSleepData(Sleep sleep) {
        // Same date and createdAt handling as the sport converter; minute and mode are copied
        // across unchanged.
        DatabaseDate date = DatabaseDate.getDateByString(sleep.getDate());
        Date creatDate = UtilDate.stringToDate(sleep.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        return new SleepData(null, date.year, date.month, date.day,
                sleep.getMinute(), sleep.getMode(), creatDate);

    }

    /**
     * Local DB Sleepdata translate to Cloud Sleepdata
     */
    public static Sleep LocalSleepDataToBmobSleepData(SleepData sleepData) {
        // Reads the current user for the uid and the read/write ACL, in the same way as the sport
        // converter.
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        DatabaseDate date = new DatabaseDate(sleepData.getYear(), sleepData.getMonth(), sleepData.getDay());

        Sleep sleep = new Sleep();
        sleep.setDate(date.getDateIntValue());
        sleep.setMinute(sleepData.getMinutes());
        sleep.setMode(sleepData.getMode());
        sleep.setUid(user.getObjectId());
        BmobACL sleepACL = new BmobACL();
        sleepACL.setReadAccess(user, true);
        sleepACL.setWriteAccess(user, true);

        sleep.setACL(sleepACL);
        return sleep;
    }

    /**
     * Bmob Hrpdata translate to local DB Hrpdata
     */
    public static HrpData BmobHrpDataToLocalHrpData(Hrp hrp) {
        // Year, month, day and minute of day are all derived from the second stamp in time, not
        // from the record's packed date field; for example, a stamp at 08:30 local time gives
        // minute 510.
        HrpDatabaseDate date = HrpDatabaseDate.getDateByLong(hrp.getTime());
        Date creatDate = UtilDate.stringToDate(hrp.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        return new HrpData(null, date.year, date.month, date.day,
                date.minute, hrp.getValue(), hrp.getTime(), creatDate);
    }

    /**
     * Local DB Hrpdata translate to Cloud Hrpdata
     */
    public static Hrp LocalHrpDataToBmobHrpData(HrpData hrpData) {
        // time comes from the local record's sample stamp, while date is packed from its year,
        // month and day fields, so the uploaded record carries both forms.
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        DatabaseDate date = new DatabaseDate(hrpData.getYear(), hrpData.getMonth(), hrpData.getDay());
        Hrp hrp = new Hrp();
        hrp.setTime(hrpData.getDateStampByRealSample());
        hrp.setValue(hrpData.getValue());
        hrp.setUid(user.getObjectId());
        hrp.setDate(date.getDateIntValue());
        BmobACL hrpACL = new BmobACL();
        hrpACL.setReadAccess(user, true);
        hrpACL.setWriteAccess(user, true);

        hrp.setACL(hrpACL);
        return hrp;
    }

    /**
     * Bmob Cloud bpdata translate to local DB bpdata
     */
    public static BpData BmobBpDataToLocalBpData(BloodPressure bloodPressure) {
        // The long field of BpData is set to 0, matching the download path in queryDatabase.
        Log.d(TAG, "BmobBpDataToLocalBpData");
        DatabaseDate date = DatabaseDate.getDateByString(bloodPressure.getDate());
        Date creatDate = UtilDate.stringToDate(bloodPressure.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        return new BpData(null, date.year, date.month, date.day,
                bloodPressure.getMinute(), bloodPressure.getLowValue(), bloodPressure.getHighValue(), 0L, creatDate);
    }

    /**
     * Local DB bpdata translate to Bmob Cloud bpdata
     */
    public static BloodPressure LocalBpDataToBmobBpData(BpData bpData) {
        // Copies minute and both pressure values, packs the date, and attaches a read/write ACL
        // for the current user, in the same way as the other converters.
        MyUser user = BmobUser.getCurrentUser(MyUser.class); //user uid
        DatabaseDate date = new DatabaseDate(bpData.getYear(), bpData.getMonth(), bpData.getDay());

        BloodPressure bp = new BloodPressure();
        bp.setDate(date.getDateIntValue());  //把年月日拼接起来
        bp.setMinute(bpData.getMinutes());
        bp.setLowValue(bpData.getLowValue());
        bp.setHighValue(bpData.getHighValue());
        bp.setUid(user.getObjectId());
        BmobACL bpACL = new BmobACL();
        bpACL.setReadAccess(user, true);
        bpACL.setWriteAccess(user, true);
        bp.setACL(bpACL);
        return bp;
    }
}

/*
 * Lists the exercise records of the Sunday-to-Saturday week that contains the date given in the
 * arguments, newest first. A background thread works out that week and loads its month, or both
 * months when the week crosses a month boundary. It keeps only the records whose start day falls
 * inside the week, sorts them by start time and passes the reversed list to mHandler. The handler
 * refills the list the adapter shows and switches between the list and the empty-state panel.
 * Tapping a row opens the detail screen; the date arrives under the month fragment's keys.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExerciseHistoryWeekFragment extends Fragment {
    private final static String TAG = "ExerciseHistoryWeekFragment";
    private final static boolean D = true;

    private static final int MSG_FIND_DATA_SUCCESS = 1;

    private Toast mToast;
    private TextView tvHistoryWeekHead;
    private ListView lvHistoryWeekItem;
    private RelativeLayout rlHistoryWeekNull;


    /**
     * The argument date; mMonth is 1-based and is turned into Calendar's 0-based month by
     * subtracting 1 wherever a Calendar is set.
     */
    private int mYear, mMonth, mDay;
    private GlobalGreenDAO mGlobalGreenDAO;
    private ExerciseHistoryItemAdapter historyItemAdapter;
    private List<ExerciseStatisticData> statisticDatas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_history_week, container, false);
        initUI(view);
        init();
        initEvent();
        return view;
    }

    private void initUI(View view) {
        tvHistoryWeekHead = (TextView) view.findViewById(R.id.tvHistoryWeekHead);
        lvHistoryWeekItem = (ListView) view.findViewById(R.id.lvHistoryWeekItem);
        rlHistoryWeekNull = (RelativeLayout) view.findViewById(R.id.rlHistoryWeekNull);
    }

    private void init() {
        mYear = getArguments().getInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_YEAR);
        mMonth = getArguments().getInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_MONTH);
        mDay = getArguments().getInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_DAY);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        statisticDatas = new ArrayList<>();
        historyItemAdapter = new ExerciseHistoryItemAdapter(statisticDatas, getActivity());
        lvHistoryWeekItem.setAdapter(historyItemAdapter);
        tvHistoryWeekHead.setText(String.valueOf(mYear));

        // Results come back sorted by ascending start time. Copying them in reverse puts the
        // newest record first. The adapter's list is only refilled in mHandler, on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query takes only a year and a month, so whole months are loaded and
                // getWeekExerciseData drops the records that fall outside the week.
                List<ExerciseStatisticData> monthStatisticData = loadExerciseDataByDate();
                List<ExerciseStatisticData> weekStaticData = getWeekExerciseData(monthStatisticData);
                List<ExerciseStatisticData> rows = new ArrayList<>();
                if (D)
                    Log.d(TAG, "monthStatisticData.size() = " + monthStatisticData.size() + ",weekStaticData.size() = " + weekStaticData.size());
                for (int i = weekStaticData.size() - 1; i >= 0; i--) {
                    rows.add(weekStaticData.get(i));
                }
                sendMessage(MSG_FIND_DATA_SUCCESS, rows, -1, -1);
            }
        }).start();
    }

    private void initEvent() {
        lvHistoryWeekItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // statisticDatas is the adapter's own list, so the position indexes it directly.
                ExerciseStatisticData s = statisticDatas.get(position);
                int exerciseType = s.getExerciseType();
                long item_id = s.getId();

                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra("ExericseBundleHistoryType", exerciseType);
                intent.putExtra("ExericseBundleHistoryId", item_id);
                startActivity(intent);
            }
        });
    }


    /**
     * Returns every record in the month or months that the week touches, in query order, with the
     * first month's records before the second month's.
     */
    private List<ExerciseStatisticData> loadExerciseDataByDate() {
        // 当前日期
        Calendar c1 = Calendar.getInstance();
        c1.set(mYear, mMonth - 1, mDay);
        // Calendar numbers the days from Sunday = 1 to Saturday = 7.
        int current = c1.get(Calendar.DAY_OF_WEEK);
        if (D)
            Log.d(TAG, "current: " + current + ", c1: " + c1.toString());

        // 周几，减去一天，即为周第一天
        int mStart = (current - 1) * -1;
        // Going back (current - 1) days lands on Sunday: a Wednesday (4) moves back 3 days and a
        // Sunday (1) does not move. add rolls over the month and year, so the Sunday can fall in
        // the previous month or year.
        c1.add(Calendar.DATE, mStart);

        int firstMonth = c1.get(Calendar.MONTH) + 1;
        int firstYear = c1.get(Calendar.YEAR);
        int firstDay = c1.get(Calendar.DAY_OF_MONTH);
        if (D)
            Log.d(TAG, "firstYear: " + firstYear + ", firstMonth:" + firstMonth + ", c1: " + c1.toString());

        // 增加6天，即为周最后一天
        int mEnd = 6;
        // The month and year of the Saturday decide whether the week crosses a month boundary.
        c1.add(Calendar.DATE, mEnd);

        int secondMonth = c1.get(Calendar.MONTH) + 1;
        int secondYear = c1.get(Calendar.YEAR);
        if (D)
            Log.d(TAG, "secondYear: " + secondYear + ", secondMonth:" + secondMonth + ", c1: " + c1.toString());

        List<ExerciseStatisticData> monthDatas = new ArrayList<>();
        // Only the months are compared: a seven-day span whose ends share a month lies within one
        // year and contains the argument date, so querying mYear and mMonth covers the same month.
        if (firstMonth == secondMonth) {
            Log.d(TAG, "firstMonth == secondMonth");
            monthDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(mYear, mMonth);
        } else {
            // The week straddles two months, possibly across a new year, so each month is queried
            // with its own year and the two results are joined.
            List<ExerciseStatisticData> firstMonthDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(firstYear, firstMonth);
            if (D)
                Log.d(TAG, "firstMonthDatas.size() = " + firstMonthDatas.size());
            for (ExerciseStatisticData exerciseStatistic : firstMonthDatas) {
                monthDatas.add(exerciseStatistic);
            }

            List<ExerciseStatisticData> secondMonthDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(secondYear, secondMonth);
            if (D)
                Log.d(TAG, "secondMonthDatas.size() = " + secondMonthDatas.size());
            for (ExerciseStatisticData exerciseStatistic : secondMonthDatas) {
                monthDatas.add(exerciseStatistic);
            }

        }
        if (D)
            Log.d(TAG, "monthDatas.size() = " + monthDatas.size());
        return monthDatas;
    }

    /**
     * Walks the seven days from Sunday, collecting the records that start on each day, then sorts
     * the result by start time. Loaded records that fall outside the week are dropped here.
     */
    private List<ExerciseStatisticData> getWeekExerciseData(List<ExerciseStatisticData> rawDatas) {
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth - 1, mDay);
        // Same Sunday calculation as in loadExerciseDataByDate.
        int mStart = (c.get(Calendar.DAY_OF_WEEK) - 1) * -1;
        c.add(Calendar.DATE, mStart);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DATE);

        Calendar sunday = Calendar.getInstance();
        // A separate Calendar, set to Sunday, moves forward one day on each pass; add handles
        // month and year rollover.
        sunday.set(year, month - 1, day);

        List<ExerciseStatisticData> weekDatas = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            Log.i(TAG, "SportWeekColumnUiManager, i: " + i + ", sunday: " + sunday.toString()
                    + ", year: " + sunday.get(Calendar.YEAR) + ", month: " + sunday.get(Calendar.MONTH)
                    + ", day: " + sunday.get(Calendar.DATE));

            // After the loop, records are grouped by day in week order, and within a day they keep
            // their order from rawDatas.
            weekDatas.addAll(comparisonTime(rawDatas, sunday));

            sunday.add(Calendar.DATE, 1);
        }
        // 冒泡排序，以时间升序，进行排列
        boolean swapped = true;
        // Each outer pass carries the earliest remaining start time down to index sortStart; a
        // pass with no swap means the list is sorted, so the loop stops early. Equal start times
        // are never swapped, so their order is kept.
        for (int sortStart = 0; sortStart < weekDatas.size() && swapped; ++sortStart) {
            swapped = false;
            for (int i = weekDatas.size() - 1; i > sortStart; --i) {
                long i_time = weekDatas.get(i).getStartTime();
                long i_pre_time = weekDatas.get(i - 1).getStartTime();
                if (i_time < i_pre_time) {
                    ExerciseStatisticData temp = weekDatas.get(i);
                    weekDatas.set(i, weekDatas.get(i - 1));
                    weekDatas.set(i - 1, temp);
                    swapped = true;
                }
            }
        }
        return weekDatas;
    }

    /**
     * Returns the records whose start time, read as seconds and converted to a date in the
     * device's default time zone, has the same year, month and day as compareC; the time of day on
     * compareC is ignored.
     */
    private List<ExerciseStatisticData> comparisonTime(List<ExerciseStatisticData> rawDatas, Calendar compareC) {
        List<ExerciseStatisticData> datas = new ArrayList<>();
        for (int i = 0; i < rawDatas.size(); i++) {
            ExerciseStatisticData data = rawDatas.get(i);
            long timestamp = data.getStartTime();
            Calendar dataC = Calendar.getInstance();
            // Start times are in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic.
            dataC.setTimeInMillis(timestamp * 1000L);
            int year = dataC.get(Calendar.YEAR);
            int month = dataC.get(Calendar.MONTH) + 1;
            int day = dataC.get(Calendar.DATE);

            Log.d(TAG, "year = " + year + ",month = " + month + ",day = " + day);
            Log.d(TAG, "MYear = " + compareC.get(Calendar.YEAR) + ",mMonth = " + (compareC.get(Calendar.MONTH) + 1) + ",mDay = " + compareC.get(Calendar.DATE));

            if ((year == compareC.get(Calendar.YEAR))
                    && (month == compareC.get(Calendar.MONTH) + 1)
                    && (day == compareC.get(Calendar.DATE))
                    ) {
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * Runs on the looper of the thread that creates the fragment, so the background thread's rows
     * are applied there; the list is refilled in place because the adapter keeps a reference to
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DATA_SUCCESS:
                    statisticDatas.clear();
                    statisticDatas.addAll((List<ExerciseStatisticData>) msg.obj);
                    // With no rows, the list is hidden and the empty-state panel is shown instead.
                    if (statisticDatas.size() > 0) {
                        rlHistoryWeekNull.setVisibility(View.GONE);
                        lvHistoryWeekItem.setVisibility(View.VISIBLE);
                        historyItemAdapter.notifyDataSetChanged();
                    } else {
                        rlHistoryWeekNull.setVisibility(View.VISIBLE);
                        lvHistoryWeekItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * -1 and null mark arguments to leave unset, so those Message fields keep their defaults from
     * Message.obtain.
     */
    public void sendMessage(int type, Object object, int arg1, int arg2) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (object != null) {
                msg.obj = object;
            }
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }
}

/*
 * Shows today's sleep span. It takes the earliest and the latest minute value among today's sleep
 * records and prints the difference as hours and minutes, or a no-data text when today has none.
 */
package com.smile.android.wristbanddemo.sleep;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandHomeDataFragment;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

/**
 * Home page of today's sleep: the time from the first to the last sleep record of the day.
 */
public class WristbandHomeFragmentSleep extends WristbandHomeDataFragment {
    @Override
    protected void showTodayData() {
        int first = -1;
        int last = -1;
        for (SleepData data : GlobalGreenDAO.getInstance().loadAllSleepData()) {
            // Only records dated today count; records from earlier days are ignored.
            if (isToday(data.getYear(), data.getMonth(), data.getDay())) {
                if (first < 0 || data.getMinutes() < first) first = data.getMinutes();
                if (data.getMinutes() > last) last = data.getMinutes();
            }
        }
        if (first < 0) {
            mTvValue1.setText(R.string.home_no_data);
        } else {
            // For example, first 60 and last 480 give a span of 420 minutes, shown as 7 hours and
            // 0 minutes.
            mTvValue1.setText(getString(R.string.home_sleep_total, (last - first) / 60, (last - first) % 60));
        }
    }
}

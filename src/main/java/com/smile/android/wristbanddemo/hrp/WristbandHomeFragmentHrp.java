/*
 * Home heart rate page: showTodayData scans every stored heart rate record, keeps today's record
 * with the largest minutes value and shows it, or shows a no-data text when none matches.
 */
package com.smile.android.wristbanddemo.hrp;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandHomeDataFragment;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

/**
 * Home page of today's latest heart rate.
 */
public class WristbandHomeFragmentHrp extends WristbandHomeDataFragment {
    @Override
    protected void showTodayData() {
        HrpData latest = null;
        for (HrpData data : GlobalGreenDAO.getInstance().loadAllHrpData()) {
            // Because the test is >=, when records share the same minute the one the DAO returns
            // later wins.
            if (isToday(data.getYear(), data.getMonth(), data.getDay())
                    && (latest == null || data.getMinutes() >= latest.getMinutes())) {
                latest = data;
            }
        }
        if (latest == null) {
            mTvValue1.setText(R.string.home_no_data);
        } else {
            mTvValue1.setText(getString(R.string.home_hrp_value, latest.getValue()));
        }
    }
}

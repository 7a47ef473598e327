/*
 * Shows today's latest blood pressure. It walks every stored record, keeps the one dated today
 * with the largest minute value, and writes its high and low values into mTvValue1, or the no-data
 * text if none matched.
 */
package com.smile.android.wristbanddemo.bloodPressure;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandHomeDataFragment;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

/**
 * Home page of today's latest blood pressure.
 */
public class WristbandHomeFragmentBp extends WristbandHomeDataFragment {
    @Override
    protected void showTodayData() {
        BpData latest = null;
        for (BpData data : GlobalGreenDAO.getInstance().loadAllBpData()) {
            if (isToday(data.getYear(), data.getMonth(), data.getDay())
                    && (latest == null || data.getMinutes() >= latest.getMinutes())) {
                latest = data;
            }
        }
        if (latest == null) {
            mTvValue1.setText(R.string.home_no_data);
        } else {
            mTvValue1.setText(getString(R.string.home_bp_value, latest.getHighValue(), latest.getLowValue()));
        }
    }
}

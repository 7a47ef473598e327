/*
 * Raw heart rate page: it gives the base fragment its title string and one text row per stored
 * record, loaded when the view is created.
 */
package com.smile.android.wristbanddemo.debugrawdata;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored heart rate records.
 */
public class WristHrpDataFragment extends WristRawDataFragment {

    @Override
    int getTitle() {
        return R.string.debug_raw_data_hrp;
    }

    @Override
    List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        // All records are read in one call and keep the DAO's order; an empty store gives an empty
        // list and an empty page.
        for (HrpData data : GlobalGreenDAO.getInstance().loadAllHrpData()) {
            rows.add(WristbandCalculator.toDetailString(data));
        }
        return rows;
    }
}

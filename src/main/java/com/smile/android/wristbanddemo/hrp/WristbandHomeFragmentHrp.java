package com.smile.android.wristbanddemo.hrp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.Calendar;

/**
 * Home page of today's latest heart rate.
 */
public class WristbandHomeFragmentHrp extends Fragment {
    private TextView mTvValue;

    private WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onSyncDataEnd() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) showTodayData();
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home_page, container, false);
        mTvValue = (TextView) rootLayout.findViewById(R.id.tvHomeValue1);
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
        showTodayData();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }

    private void showTodayData() {
        Calendar today = Calendar.getInstance();
        HrpData latest = null;
        for (HrpData data : GlobalGreenDAO.getInstance().loadAllHrpData()) {
            if (data.getYear() == today.get(Calendar.YEAR) && data.getMonth() == today.get(Calendar.MONTH) + 1
                    && data.getDay() == today.get(Calendar.DAY_OF_MONTH) && (latest == null || data.getMinutes() >= latest.getMinutes())) {
                latest = data;
            }
        }
        if (latest == null) {
            mTvValue.setText(R.string.home_no_data);
        } else {
            mTvValue.setText(getString(R.string.home_hrp_value, latest.getValue()));
        }
    }
}

package com.smile.android.wristbanddemo.sport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.Calendar;

/**
 * Home page of today's steps, distance and calories; on first start it shows the first guide tip.
 */
public class WristbandHomeFragmentSport extends Fragment {
    private static final String TAG = "WristbandHomeFragmentSport";
    private static final boolean D = true;

    private TextView mTvSteps;
    private TextView mTvDistance;
    private TextView mTvCalory;

    private OnGuideClickListener mCallback;
    private boolean mGuideShown = false;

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
        mTvSteps = (TextView) rootLayout.findViewById(R.id.tvHomeValue1);
        mTvDistance = (TextView) rootLayout.findViewById(R.id.tvHomeValue2);
        mTvCalory = (TextView) rootLayout.findViewById(R.id.tvHomeValue3);
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
        showTodayData();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide starts here on first start; tapping it hands on to the main screen's guide.
        if (mCallback != null && !mGuideShown && SPWristbandConfigInfo.getFirstAppStartFlag(getActivity())) {
            mGuideShown = true;
            new HighLightView(getActivity()).showTipForView(mTvSteps, getString(R.string.guide_home_sport), 1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.onGuideClicked();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }

    private void showTodayData() {
        Calendar today = Calendar.getInstance();
        int steps = 0;
        int distance = 0;
        int calory = 0;
        for (SportData data : GlobalGreenDAO.getInstance().loadAllSportData()) {
            if (data.getYear() == today.get(Calendar.YEAR) && data.getMonth() == today.get(Calendar.MONTH) + 1
                    && data.getDay() == today.get(Calendar.DAY_OF_MONTH)) {
                steps += data.getStepCount();
                distance += data.getDistance();
                calory += data.getCalory();
            }
        }
        if (D) Log.d(TAG, "showTodayData, steps: " + steps);
        mTvSteps.setText(getString(R.string.home_sport_steps, steps));
        mTvDistance.setText(getString(R.string.home_sport_distance, distance));
        mTvCalory.setText(getString(R.string.home_sport_calory, calory));
    }

    public void registerGuideCallback(OnGuideClickListener onGuideClickListener) {
        this.mCallback = onGuideClickListener;
    }

    public interface OnGuideClickListener {
        void onGuideClicked();
    }
}

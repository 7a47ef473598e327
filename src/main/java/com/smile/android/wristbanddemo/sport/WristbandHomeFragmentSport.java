package com.smile.android.wristbanddemo.sport;

import android.util.Log;
import android.view.View;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandHomeDataFragment;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

/**
 * Home page of today's steps, distance and calories; on first start it shows the first guide tip.
 */
public class WristbandHomeFragmentSport extends WristbandHomeDataFragment {
    private static final String TAG = "WristbandHomeFragmentSport";
    private static final boolean D = true;

    private OnGuideClickListener mCallback;
    private boolean mGuideShown = false;

    @Override
    public void onResume() {
        super.onResume();
        // The guide starts here on first start; tapping it hands on to the main screen's guide.
        if (mCallback != null && !mGuideShown && SPWristbandConfigInfo.getFirstAppStartFlag(getActivity())) {
            mGuideShown = true;
            // This resume runs inside the pager's layout pass; the tip is added after it, so it gets a size.
            mTvValue1.post(new Runnable() {
                @Override
                public void run() {
                    new HighLightView(getActivity()).showTipForView(mTvValue1, getString(R.string.guide_home_sport), 1,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCallback.onGuideClicked();
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void showTodayData() {
        int steps = 0;
        int distance = 0;
        int calory = 0;
        for (SportData data : GlobalGreenDAO.getInstance().loadAllSportData()) {
            if (isToday(data.getYear(), data.getMonth(), data.getDay())) {
                steps += data.getStepCount();
                distance += data.getDistance();
                calory += data.getCalory();
            }
        }
        if (D) Log.d(TAG, "showTodayData, steps: " + steps);
        mTvValue1.setText(getString(R.string.home_sport_steps, steps));
        mTvValue2.setText(getString(R.string.home_sport_distance, distance));
        mTvValue3.setText(getString(R.string.home_sport_calory, calory));
    }

    public void registerGuideCallback(OnGuideClickListener onGuideClickListener) {
        this.mCallback = onGuideClickListener;
    }

    public interface OnGuideClickListener {
        void onGuideClicked();
    }
}

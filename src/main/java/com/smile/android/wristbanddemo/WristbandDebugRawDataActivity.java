/*
 * Hosts a swipeable pager of four raw-data fragments, in the order sport, sleep, Hrp and Bp, under
 * a back button and start and end date fields. onCreate binds the views in setUI and then builds
 * the pager in initViewPage. The lifecycle overrides only log their name, and then defer to the
 * superclass.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.debugrawdata.WristBpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristHrpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSleepDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSportDataFragment;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.RealsilFragmentPagerAdapter;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import java.util.ArrayList;

/**
 * Extends FragmentActivity rather than the swipe-back base used by the other screens, so
 * getSupportFragmentManager is available for the pager adapter.
 */
public class WristbandDebugRawDataActivity extends FragmentActivity{
    // Debugging
    private static final boolean D = true;
    private static final String TAG = "WristbandDebugRawDataActivity";

    private GlobalGreenDAO mGlobalGreenDAO;

    private ImageView mivDebugRawDataBack;
    private ViewPager mvpWristDebugRawData;
    private TextView mtvStartDate;
    private TextView mtvStartDateBtn;
    private TextView mtvEndDate;
    private TextView mtvEndDateBtn;
    /**
     * The order of this list is the page order: index 0, sport, is the page shown first.
     */
    private ArrayList<Fragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_debug_raw_data);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        // setUI must run before initViewPage, which sets the adapter on the pager view bound here.
        setUI();
        initialStringFormat();
        initViewPage();
    }

    private void initialUI() {

    }

    private void setUI() {

        mivDebugRawDataBack = (ImageView)findViewById(R.id.ivDebugRawDataBack);
        mivDebugRawDataBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply finishes the activity; no result is set.
                finish();
            }
        });

        mvpWristDebugRawData = (ViewPager)findViewById(R.id.vpWristDebugRawData);

        mtvStartDate = (TextView)findViewById(R.id.tvStartDate);

        mtvStartDateBtn = (TextView)findViewById(R.id.tvStartDateBtn);
        mtvStartDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mtvEndDate = (TextView)findViewById(R.id.tvEndDate);

        mtvEndDateBtn = (TextView)findViewById(R.id.tvEndDateBtn);
        mtvEndDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void initViewPage() {
        WristSportDataFragment wristSportDataFragment = new WristSportDataFragment();
        WristSleepDataFragment wristSleepDataFragment = new WristSleepDataFragment();
        WristHrpDataFragment wristHrpDataFragment = new WristHrpDataFragment();
        WristBpDataFragment wristBpDataFragment = new WristBpDataFragment();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(wristSportDataFragment);
        mFragmentList.add(wristSleepDataFragment);
        mFragmentList.add(wristHrpDataFragment);
        mFragmentList.add(wristBpDataFragment);

        // The adapter is given the support fragment manager and the four fragments, so each page
        // is one fragment from the list.
        mvpWristDebugRawData.setAdapter(new RealsilFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList));
        // Opens on the sport page, the first one added.
        mvpWristDebugRawData.setCurrentItem(0);
    }

    private void initialStringFormat() {
    }

    @Override
    protected void onStop() {
        // D is a constant true, so these lifecycle messages are always logged.
        if (D) Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (D) Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (D) Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (D) Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(WristbandDebugRawDataActivity.this);
    }
}

/*
 * Base for the home pages. It inflates the shared three-value layout, registers a WristbandManager
 * callback, and calls the subclass's showTodayData once when the view is made. It calls
 * showTodayData again on the UI thread after every sync end, as long as the fragment is still
 * added. Subclasses fill mTvValue1 to mTvValue3 there and can use isToday to pick out today's
 * records.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.Calendar;

/**
 * Base of the home pages: shows today's stored values in up to three lines and shows them again
 * when a band sync ends.
 */
public abstract class WristbandHomeDataFragment extends Fragment {
    protected TextView mTvValue1;
    protected TextView mTvValue2;
    protected TextView mTvValue3;

    /**
     * Sync end may be reported off the UI thread, so the refresh is posted with runOnUiThread.
     * isAdded is checked again inside the post because the fragment can detach before it runs.
     */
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
        mTvValue1 = (TextView) rootLayout.findViewById(R.id.tvHomeValue1);
        mTvValue2 = (TextView) rootLayout.findViewById(R.id.tvHomeValue2);
        mTvValue3 = (TextView) rootLayout.findViewById(R.id.tvHomeValue3);
        WristbandManager.getInstance().registerCallback(mWristbandManagerCallback);
        showTodayData();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
    }

    /**
     * Takes a 1-based month, while Calendar.MONTH is 0-based: in March Calendar reports 2, so the
     * caller must pass 3 for a match.
     */
    protected static boolean isToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        return year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1
                && day == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Called on the UI thread, always after the three text views are found; the first call comes
     * from onCreateView before any sync has happened.
     */
    protected abstract void showTodayData();
}

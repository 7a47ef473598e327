package com.smile.android.wristbanddemo.utility;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.smile.android.wristbanddemo.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class RealsilFragmentPagerAdapter extends MyFragmentPagerAdapter {
    public RealsilFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}

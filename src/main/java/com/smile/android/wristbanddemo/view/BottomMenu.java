/*
 * Text tab that keeps the Fragment set on it, wrapped in a FragmentObj, for the tab-switching code
 * to fetch. It also switches the view's selected state on and off.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of the bottom bar, bound to the fragment it shows.
 */
public class BottomMenu extends TextView {
    private FragmentObj mFragmentObj;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentObj(Fragment fragment, int id) {
        // Each call replaces the previous wrapper. getFragmentObj returns null until this has been
        // called.
        mFragmentObj = new FragmentObj(fragment);
    }

    public FragmentObj getFragmentObj() {
        return mFragmentObj;
    }

    public void setSelected() {
        // These no-argument forms pass true or false to the inherited setSelected(boolean).
        setSelected(true);
    }

    public void setUnSeleted() {
        setSelected(false);
    }

    public static class FragmentObj {
        private Fragment mFragment;

        FragmentObj(Fragment fragment) {
            mFragment = fragment;
        }

        public Fragment getFragment() {
            return mFragment;
        }
    }
}

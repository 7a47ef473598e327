/*
 * Report tab. On first creation it puts today's year, month and day into one Bundle and gives each
 * of the two child history fragments its own copy. It then adds them to the week and month
 * containers through the child fragment manager. After a restore, the child manager brings the
 * children back itself.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smile.android.wristbanddemo.exercise.ExerciseHistoryMonthFragment;
import com.smile.android.wristbanddemo.exercise.ExerciseHistoryWeekFragment;

import java.util.Calendar;

/**
 * Report tab: this week's and this month's exercise lists for today's date.
 */
public class WristbandHomeReportFragment extends Fragment {
    private static final String TAG = "WristbandHomeReportFragment";
    private static final boolean D = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_report, container, false);
        // Restored child fragments keep their arguments, so they are only added on the first start.
        if (savedInstanceState == null) {
            Calendar c = Calendar.getInstance();
            Bundle bundle = new Bundle();
            bundle.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_YEAR, c.get(Calendar.YEAR));
            // The history fragments take a 1-based month.
            bundle.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_MONTH, c.get(Calendar.MONTH) + 1);
            bundle.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_DAY, c.get(Calendar.DAY_OF_MONTH));
            if (D) Log.d(TAG, "onCreateView, date = " + bundle);

            Fragment weekFragment = new ExerciseHistoryWeekFragment();
            // Each fragment gets its own Bundle copy, so a change to one fragment's arguments does
            // not reach the other.
            weekFragment.setArguments(new Bundle(bundle));
            Fragment monthFragment = new ExerciseHistoryMonthFragment();
            monthFragment.setArguments(new Bundle(bundle));

            // The transaction is committed asynchronously; the children are created after this
            // method returns.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.flReportWeek, weekFragment)
                    .add(R.id.flReportMonth, monthFragment)
                    .commit();
        }
        return view;
    }
}

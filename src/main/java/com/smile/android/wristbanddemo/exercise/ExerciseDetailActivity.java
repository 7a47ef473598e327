package com.smile.android.wristbanddemo.exercise;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.smile.android.wristbanddemo.R;

/**
 * Detail of one stored exercise: the map track above, the statistics below. The list rows start it
 * with the extras "ExericseBundleHistoryType" and "ExericseBundleHistoryId", which both fragments
 * read as their arguments.
 */
public class ExerciseDetailActivity extends FragmentActivity {
    private static final String TAG = "ExerciseDetailActivity";
    private static final boolean D = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail);

        // Restored fragments keep their arguments, so they are only added on the first start.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (D) Log.d(TAG, "onCreate, extras = " + bundle);

            Fragment baiduFragment = new ExerciseDetailBaiduFragment();
            baiduFragment.setArguments(new Bundle(bundle));
            Fragment statisticFragment = new ExerciseDetailStatisticFragment();
            statisticFragment.setArguments(new Bundle(bundle));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flExerciseDetailBaidu, baiduFragment)
                    .add(R.id.flExerciseDetailStatistic, statisticFragment)
                    .commit();
        }
    }
}

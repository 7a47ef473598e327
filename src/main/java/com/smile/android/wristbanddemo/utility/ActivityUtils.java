/*
 * Process-wide registry of live activities, which add and remove themselves. It keeps them in the
 * order they were added.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, in the order they were created.
 */
public class ActivityUtils {
    private static ActivityUtils mInstance;

    private List<Activity> mActivityList = new ArrayList<>();

    public static synchronized ActivityUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityUtils();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public List<Activity> getAliveActivity() {
        // A copy is returned, so removing an activity while a caller iterates over the result does
        // not disturb that iteration.
        return new ArrayList<>(mActivityList);
    }
}

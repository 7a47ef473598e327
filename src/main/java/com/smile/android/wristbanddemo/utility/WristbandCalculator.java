/*
 * Formats stored sport, sleep, heart rate and blood pressure records as single text lines, each
 * starting with a zero-padded date and, except sport, a time of day taken from the record's
 * minutes.
 */
package com.smile.android.wristbanddemo.utility;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import java.util.Locale;

/**
 * One line descriptions of the stored band records, for logs and the raw data viewer.
 */
public class WristbandCalculator {

    private static String day(int year, int month, int day) {
        // Fields are zero-padded to four, two and two digits in Locale.US, so digits stay ASCII
        // whatever the device language.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    // minutes of the day as hh:mm
    private static String time(int minutes) {
        // 75 minutes gives "01:15"; values of 1440 or more give hours of 24 or above, since
        // nothing wraps.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String toDetailString(SportData data) {
        // Sport records carry an offset instead of minutes, so they show the date and offset, e.g.
        // "... offset 3: steps 120, distance 80, calory 5".
        return day(data.getYear(), data.getMonth(), data.getDay()) + " offset " + data.getOffset()
                + ": steps " + data.getStepCount() + ", distance " + data.getDistance()
                + ", calory " + data.getCalory();
    }

    public static String toDetailString(SleepData data) {
        return day(data.getYear(), data.getMonth(), data.getDay()) + " " + time(data.getMinutes())
                + ": mode " + data.getMode();
    }

    public static String toDetailString(HrpData data) {
        return day(data.getYear(), data.getMonth(), data.getDay()) + " " + time(data.getMinutes())
                + ": heart rate " + data.getValue();
    }

    public static String toDetailString(BpData data) {
        // High value is printed first, as in "120/80".
        return day(data.getYear(), data.getMonth(), data.getDay()) + " " + time(data.getMinutes())
                + ": blood pressure " + data.getHighValue() + "/" + data.getLowValue();
    }
}

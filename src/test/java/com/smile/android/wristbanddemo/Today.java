package com.smile.android.wristbanddemo;

import java.util.Calendar;

/** For tests that work with today's date: keeps them from running across midnight. */
public final class Today {

    /** Waits past midnight when it is under two minutes away, then gives the current day. */
    public static Calendar settled() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        Calendar midnight = (Calendar) now.clone();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long left = midnight.getTimeInMillis() - now.getTimeInMillis();
        if (left < 120000) {
            Thread.sleep(left + 1000);
        }
        return Calendar.getInstance();
    }
}

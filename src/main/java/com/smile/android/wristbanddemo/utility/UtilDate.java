/*
 * Converts between Date, Calendar, formatted text and second-based time stamps, with every text
 * conversion going through a new SimpleDateFormat fixed to Locale.US, so digits and month names do
 * not follow the device language.
 */
package com.smile.android.wristbanddemo.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Time stamps are in seconds, in the device's default time zone.
 */
public class UtilDate {

    public static Date getCurDate() {
        return new Date();
    }

    public static String getCurDate(String format) {
        return getStringFromDate(new Date(), format);
    }

    public static String getNextDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the last day of a month gives the first
        // of the next.
        calendar.add(Calendar.DATE, 1);
        return getDateFromCalendar(calendar, format);
    }

    public static String getStringFromDate(Date date, String format) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static String getDateFromCalendar(Calendar calendar, String format) {
        return getStringFromDate(calendar.getTime(), format);
    }

    // Returns null when the text does not match the format.
    public static Date stringToDate(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar getCalendarFromDate(String date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(date, format));
        return calendar;
    }

    public static long getSpecialTimestampsByDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds too, so the millisecond total divides by 1000 exactly.
        calendar.clear();
        // month is 1-based here and Calendar months are 0-based, so month 3 is set as index 2.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis() / 1000;
    }

    public static Calendar getSpecialDateByTimesTamps(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled back to milliseconds, the inverse of getSpecialTimestampsByDate.
        calendar.setTimeInMillis(timeStamp * 1000);
        return calendar;
    }
}

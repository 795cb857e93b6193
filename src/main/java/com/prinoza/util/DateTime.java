/*
 * Builds yyyyMMdd strings and reads today's year, month and day from the default Calendar.
 */
package com.prinoza.util;

import java.util.Calendar;

/**
 * Dates as the server takes them (yyyyMMdd) and today's parts (month 1-12).
 */
public class DateTime {

    /**
     * month0 is zero-based, as Calendar takes it; clear() first zeroes the time fields, so the
     * result is midnight of that day in the default time zone.
     */
    public static long date2Millis(int year, int month0, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month0, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Year and month are zero-padded but day is appended as given, so pass it with two digits:
     * 123, 4, "05" gives "01230405".
     */
    public static String YMtoStr(int year, int month, String day) {
        return String.format("%04d%02d", year, month) + day;
    }

    public static String YMDtoStr(int year, int month, int day) {
        return String.format("%04d%02d%02d", year, month, day);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Calendar months run 0-11, hence the +1.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}

// Stand-in for the time-selector library (com.hh.timeselector), which is not served: the date
// text helpers the date pickers use.
package com.hh.timeselector.timeutil.datedialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Months are taken 0-based (as java.util.Calendar counts them) and written 1-based, so
 * getDateStr(2024, 0, 5, 8, 3) is "2024-01-05 08:03"; the pickers read these texts back with
 * "yyyy-M-d H:m" patterns.
 */
public class PowerDateUtils {

    public static String getDateStr(int year, int month, int day, int hour, int minute) {
        return getDateStr(year, month, day) + " " + getDateStr(hour, minute);
    }

    public static String getDateStr(int year, int month, int day, int hour) {
        return getDateStr(year, month, day) + " " + String.format(Locale.ENGLISH, "%02d", hour);
    }

    public static String getDateStr(int year, int month, int day) {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);
    }

    /** "HH:mm", e.g. (7, 5) gives "07:05". */
    public static String getDateStr(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    /** The year of the given time, e.g. "2034". */
    public static String timeMillis2String1(long timeMillis) {
        return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date(timeMillis));
    }
}

package com.velleno.rasa.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cloud-storage times: the device format "yyyyMMdd HHmmss" in the phone's time zone.
 */
public class ObsTimeParser {
    private static final String FORMAT = "yyyyMMdd HHmmss";

    /**
     * "20240105 081500" gives its milliseconds; unparsable text gives 0.
     */
    public static long time2Mills(String time) {
        if (time == null) {
            return 0L;
        }
        try {
            Date date = new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(time);
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The inverse of time2Mills: milliseconds to "yyyyMMdd HHmmss".
     */
    public static String timeMill2Date(long mills) {
        return new SimpleDateFormat(FORMAT, Locale.ENGLISH).format(new Date(mills));
    }
}

package com.velleno.rasa.utils;

import com.velleno.rasa.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time texts of the app, all in the phone's time zone:
 * screen time "yyyy-MM-dd HH:mm:ss" (long2String / string2long);
 * camera time "yyyyMMdd HHmmss" (formatP6SToString / formatP6SToMills, which also reads
 * "yyyyMMdd HH:mm:ss");
 * file-name stamp "yyyy_MM_dd_HH_mm_ss" (getFormatTime1, read back by getImageTime / getImageDate);
 * camera time of day "THHmmss" (formatT) shown as "HH:mm:ss" (format).
 */
public class TimeUtils {

    private static final String SCREEN_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern FILE_STAMP = Pattern.compile("(\\d{4})_(\\d{2})_(\\d{2})_(\\d{2})_(\\d{2})_(\\d{2})");

    /** Now as a file-name stamp, e.g. "2024_03_15_08_30_00". */
    public static String getFormatTime1() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date());
    }

    /** The time of the first file-name stamp in fileName, or 0 if it has none. */
    public static long getImageTime(String fileName) {
        Matcher m = fileName == null ? null : FILE_STAMP.matcher(fileName);
        if (m == null || !m.find()) {
            return 0;
        }
        return string2long(m.group(1) + "-" + m.group(2) + "-" + m.group(3) + " "
                + m.group(4) + ":" + m.group(5) + ":" + m.group(6));
    }

    /** The day of the first file-name stamp in fileName as "yyyy-MM-dd", or "" if it has none. */
    public static String getImageDate(String fileName) {
        Matcher m = fileName == null ? null : FILE_STAMP.matcher(fileName);
        if (m == null || !m.find()) {
            return "";
        }
        return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
    }

    public static String long2String(long time) {
        return new SimpleDateFormat(SCREEN_PATTERN, Locale.ENGLISH).format(new Date(time));
    }

    /** Reads "yyyy-M-d H:m:s"; 0 if the text doesn't parse. */
    public static long string2long(String time) {
        try {
            return new SimpleDateFormat(SCREEN_PATTERN, Locale.ENGLISH).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Reads camera time "yyyyMMdd HHmmss" (separators ignored); 0 if it has too few digits. */
    public static long formatP6SToMills(String time) {
        String digits = time == null ? "" : time.replaceAll("\\D", "");
        if (digits.length() < 14) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(digits.substring(0, 14)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatP6SToString(long time) {
        return new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * The time as "HH:mm:ss" in the phone's time zone; callers pass a duration already
     * shifted by minus the zone offset (RemoteRecordActivity), so it reads as the duration.
     */
    public static String formatTotalTimeToString(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    /** Camera time of day ("THHmmss", "HHmmss" or already "HH:mm:ss") shown as "HH:mm:ss". */
    public static String format(String time) {
        if (time == null) {
            return "";
        }
        if (time.contains(":")) {
            return time;
        }
        String digits = time.replaceAll("\\D", "");
        if (digits.length() < 6) {
            return "";
        }
        digits = digits.substring(digits.length() - 6);
        return digits.substring(0, 2) + ":" + digits.substring(2, 4) + ":" + digits.substring(4, 6);
    }

    /** "HH:mm:ss" (or "HH:mm") as camera time of day "THHmmss". */
    public static String formatT(String time) {
        String[] parts = time.split(":");
        StringBuilder builder = new StringBuilder("T");
        for (int i = 0; i < 3; i++) {
            int value = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
            builder.append(String.format(Locale.ENGLISH, "%02d", value));
        }
        return builder.toString();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1-12. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Day of the month. */
    public static int getCurrentDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getNowHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getNowMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** Tomorrow's date followed by time, e.g. " 08:30" gives "2024-03-16 08:30". */
    public static String getNextDay(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()) + time;
    }

    /** Hour, minute and second of a "yyyy-MM-dd HH:mm:ss" time. */
    public static EntityConversionTime getCurrentTimeEntity(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(string2long(time));
        EntityConversionTime entity = new EntityConversionTime();
        entity.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
        entity.setMinute(calendar.get(Calendar.MINUTE));
        entity.setSecond(calendar.get(Calendar.SECOND));
        return entity;
    }
}

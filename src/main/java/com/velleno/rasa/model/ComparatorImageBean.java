/*
 * Holds an image path, a day string and a modification time, and orders beans newest day first by
 * parsing the day string; lastModified plays no part in the ordering.
 */
package com.velleno.rasa.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ComparatorImageBean implements Comparable<ComparatorImageBean> {

    public String imagePath;
    public String imageTimes;
    public long lastModified;

    public ComparatorImageBean(String imagePath, String imageTime, long lastModified) {
        this.imagePath = imagePath;
        this.imageTimes = imageTime;
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(ComparatorImageBean o) {
        long name1 = timeStr2Mill(imageTimes);
        long name2 = timeStr2Mill(o.imageTimes);
        if (name1 > name2)
            return -1;
        else if (name1 < name2)
            return 1;
        else
            return 0;
    }

    /**
     * Turns an underscore-separated value such as yyyy_MM_dd into yyyy-MM-dd 00:00:00 and parses
     * it in the default time zone. A string that fails to parse gives 0, which places it after any
     * later date.
     */
    private long timeStr2Mill(String timeStr) {
        String replace = timeStr.replace("_", "-");
        StringBuilder sb = new StringBuilder();
        sb.append(replace).append(" ").append("00").append(":").append("00").append(":").append("00");
        replace = sb.toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(replace);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

}

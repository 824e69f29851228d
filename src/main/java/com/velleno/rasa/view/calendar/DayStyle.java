package com.velleno.rasa.view.calendar;

import java.text.DateFormatSymbols;

/**
 * Weekday names for the calendar header, in the phone's language.
 */
public class DayStyle {

    /**
     * The short name of the weekday shown in column index (0-6) when weeks start on
     * iFirstDayOfWeek (Calendar.SUNDAY .. Calendar.SATURDAY); e.g. (0, Calendar.SUNDAY) is "Sun".
     */
    public static String getWeekDay(int index, int iFirstDayOfWeek) {
        int day = (iFirstDayOfWeek - 1 + index) % 7 + 1;
        return DateFormatSymbols.getInstance().getShortWeekdays()[day];
    }
}

/*
 * Callbacks from CalendarView for a day selection and for a change of displayed month.
 */
package com.velleno.rasa.view.calendar;

public interface UpdateCalendarInterface {
    //点击日历回调
    public void selectDay(int nYear, int nMonth, int nDay, final boolean bIsRecDay);

    //更新日历回调
    public void updateCalendar(int nYear, int nMonth);
}

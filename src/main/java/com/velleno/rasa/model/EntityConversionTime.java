package com.velleno.rasa.model;

/**
 * Hour of day, minute and second of one moment, as the time rule draws them.
 */
public class EntityConversionTime {
    private int hourOfDay;
    private int minute;
    private int second;

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}

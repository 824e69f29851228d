/*
 * Wheel adapter that turns each number of the parent range into an hour label with ":00" appended.
 */
package com.velleno.rasa.adapter;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;

public class AlarmTimeWheelAdapter extends NumericWheelAdapter {
    public AlarmTimeWheelAdapter(int minValue, int maxValue) {
        super(minValue, maxValue);
    }

    @Override
    public String getItem(int index) {
        String item = super.getItem(index);
        // One-character values get a leading zero, so 7 becomes "07:00" and 12 becomes "12:00".
        if (item.length() < 2) {
            return "0" + item + ":00";
        } else {
            return item + ":00";
        }

    }
}

package com.velleno.rasa.adapter;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;

/**
 * Numbers from minValue to maxValue written with at least two digits, so 7 becomes "07".
 */
public class WheelAdapter extends NumericWheelAdapter {
    public WheelAdapter(int minValue, int maxValue) {
        super(minValue, maxValue);
    }

    @Override
    public String getItem(int index) {
        String item = super.getItem(index);
        if (item != null && item.length() < 2) {
            return "0" + item;
        }
        return item;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(2, super.getMaximumLength());
    }
}

/*
 * Adapts a plain String array to the WheelAdapter interface of a wheel picker, serving the count,
 * the items by index and the length of the longest entry.
 */
package com.velleno.rasa.view;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;

public class StringWheelAdapter implements WheelAdapter {

    /** The items */
    public String[] array;
    /**
     * Constructor
     * @param array the array
     */
    public StringWheelAdapter(String[] array) {
        this.array = array;
    }
    @Override
    public int getItemsCount() {
        return array.length;
    }

    @Override
    public String getItem(int index) {
        return array[index];
    }

    @Override
    public int getMaximumLength() {
        // Starts at 0, so an empty array reports 0. For {"1", "12", "123"} the loop raises it to
        // 1, 2 and then 3; a null element would throw on length().
        int maxLen = 0;
        for(int i = 0; i < array.length; i++)
        {
            if (array[i].length() > maxLen)
                maxLen = array[i].length();
        }
        return maxLen;
    }
}

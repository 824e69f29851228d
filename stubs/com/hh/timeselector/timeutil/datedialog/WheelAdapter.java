// Stand-in for the time-selector library (com.hh.timeselector), which is not served: the wheel
// adapter contract the app's wheels and view/StringWheelAdapter use.
package com.hh.timeselector.timeutil.datedialog;

/**
 * Items shown by a wheel: how many there are, the text of one, and the longest text length.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}

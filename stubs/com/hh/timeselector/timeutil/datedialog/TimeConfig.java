// Stand-in for the time-selector library (com.hh.timeselector), which is not served: the time
// span constant the date pickers use.
package com.hh.timeselector.timeutil.datedialog;

public class TimeConfig {

    /** Ten years of 365 days, in milliseconds. */
    public static final long tenYears = 10L * 365 * 24 * 60 * 60 * 1000;
}

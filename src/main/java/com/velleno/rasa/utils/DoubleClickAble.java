/*
 * Rejects a click that comes within 500 ms of the last accepted one, using a single timestamp
 * shared by every caller.
 */
package com.velleno.rasa.utils;

/**
 * 设置按钮不可双击
 *
 */

public class DoubleClickAble {


    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME = 500;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Rejected clicks leave lastClickTime unchanged, and a zero or negative gap counts as a
        // new click.
        if ( 0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


}

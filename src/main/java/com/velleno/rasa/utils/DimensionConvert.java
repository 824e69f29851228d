package com.velleno.rasa.utils;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density.
 */
public class DimensionConvert {

    /** dp to pixels, rounded, e.g. 200 dp at density 2.0 is 400 px. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}

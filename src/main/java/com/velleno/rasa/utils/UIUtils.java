/*
 * Maps a boolean to View.VISIBLE or View.GONE, so hidden views take no space.
 */
package com.velleno.rasa.utils;

import android.view.View;

/**
 * UI工具类
 */
public class UIUtils {
    public static void setVisibility(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}

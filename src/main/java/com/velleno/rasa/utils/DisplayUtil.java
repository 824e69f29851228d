/*
 * Reads the default display's width and height in pixels through the window manager.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获得屏幕相关的辅助类
 *
 */
public class DisplayUtil
{

	/**
	 * 获得屏幕宽度
	 */
	public static int getScreenWidth(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// If the context yields no window manager, 0 is returned instead of a size.
		if(wm != null){
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels;
		}else{
			return 0;
		}

	}

	/**
	 * 获得屏幕高度
	 */
	public static int getScreenHeight(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Same lookup as for the width, reading heightPixels instead.
		if(wm != null){
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			return metrics.heightPixels;
		}else{
			return 0;
		}
	}
}

package com.welteren.gcd10000.core.widget.device;

import android.content.Context;

/**
 * Tap, double-tap and fling detection for the video tiles: the platform detector, with
 * SimpleOnGestureListener as the listener type the screens extend.
 */
public class GestureDetector extends android.view.GestureDetector {

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		super(context, listener);
	}

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	}
}

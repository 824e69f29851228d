/*
 * Shows a short Android toast; a null context is ignored, so callers need no check.
 */
package com.welteren.core.utils;

import android.content.Context;

/** Short toasts. */
public class Toast {

	public static void makeShort(Context context, String text) {
		if (context == null) {
			return;
		}
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}

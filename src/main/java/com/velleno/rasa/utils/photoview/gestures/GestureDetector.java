/*
 * Contract for turning MotionEvents into drag, fling and scale callbacks delivered to an
 * OnGestureListener.
 */
package com.velleno.rasa.utils.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}

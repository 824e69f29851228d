/*
 * Callback invoked with a WheelView and its old and new values.
 */
package com.velleno.rasa.view.viewinterface;

import com.velleno.rasa.view.WheelView;

public interface OnWheelChangedListener {
    /**
     * 当滚轮变动时被调用
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

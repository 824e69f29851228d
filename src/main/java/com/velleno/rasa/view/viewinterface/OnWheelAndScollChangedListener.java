/*
 * Callback reporting a wheel's old and new values when it changes.
 */
package com.velleno.rasa.view.viewinterface;

import com.velleno.rasa.view.WheelViewAndScollView;

public interface OnWheelAndScollChangedListener {
    void onChanged(WheelViewAndScollView wheel, int oldValue, int newValue);
}

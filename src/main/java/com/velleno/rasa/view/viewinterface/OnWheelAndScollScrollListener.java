package com.velleno.rasa.view.viewinterface;

import com.velleno.rasa.view.WheelViewAndScollView;

/**
 * Scroll start and end callbacks; each call receives the WheelViewAndScollView whose state
 * changed.
 */
public interface OnWheelAndScollScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelViewAndScollView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelViewAndScollView wheel);
}

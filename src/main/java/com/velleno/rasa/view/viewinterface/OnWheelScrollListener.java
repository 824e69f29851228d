/*
 * Callbacks a WheelView listener receives when its scrolling starts and when it stops.
 */
package com.velleno.rasa.view.viewinterface;

import com.velleno.rasa.view.WheelView;

public interface OnWheelScrollListener {
    /**
     * 当滚轮开始滚动时被调用
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚轮停止滚动时被调用
     */
    void onScrollingFinished(WheelView wheel);
}

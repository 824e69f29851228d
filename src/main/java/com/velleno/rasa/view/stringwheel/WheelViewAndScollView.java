package com.velleno.rasa.view.stringwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The string WheelView for use inside a ScrollView: while a finger is on the wheel the
 * ScrollView is kept from scrolling, so dragging turns the wheel.
 */
public class WheelViewAndScollView extends WheelView {

    private ScrollView scrollView;

    public WheelViewAndScollView(Context context) {
        super(context);
    }

    public WheelViewAndScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelViewAndScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected void onTouchStarted() {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }
}

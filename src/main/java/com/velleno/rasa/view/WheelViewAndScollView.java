/*
 * Makes a picker wheel usable inside a ScrollView by stopping that ScrollView from taking over the
 * touch once a touch on the wheel starts. It keeps two listener lists of its own, besides those of
 * the base wheel. Each notification the base class sends is passed on, first to the base listeners
 * through super, then to these lists, with this view as the source.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.velleno.rasa.view.viewinterface.OnWheelAndScollChangedListener;
import com.velleno.rasa.view.viewinterface.OnWheelAndScollScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A WheelView placed inside a ScrollView: while a finger is on the wheel the ScrollView is kept
 * from scrolling, so dragging turns the wheel. Its own listener types receive this class.
 */
public class WheelViewAndScollView extends WheelView {

    /**
     * Optional; while it is null a touch on the wheel leaves the enclosing ScrollView free to
     * intercept and scroll.
     */
    private ScrollView scrollView;
    private final List<OnWheelAndScollChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelAndScollScrollListener> scrollListeners = new ArrayList<>();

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

    public void addChangingListener(OnWheelAndScollChangedListener listener) {
        changedListeners.add(listener);
    }

    public void removeChangingListener(OnWheelAndScollChangedListener listener) {
        changedListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelAndScollScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelAndScollScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onTouchStarted() {
        if (scrollView != null) {
            // With this flag set, the ScrollView does not intercept the rest of the gesture
            // through its onInterceptTouchEvent, so vertical drags keep reaching the wheel.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Base-class listeners are told before the listeners added here.
        super.notifyChangingListeners(oldValue, newValue);
        // Looping over a copy lets a listener add or remove listeners during the callback without
        // a ConcurrentModificationException.
        for (OnWheelAndScollChangedListener listener : new ArrayList<>(changedListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingStarted() {
        super.notifyScrollingStarted();
        // This is a copy for the same reason: a listener may unregister itself when scrolling
        // starts.
        for (OnWheelAndScollScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingFinished() {
        super.notifyScrollingFinished();
        for (OnWheelAndScollScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}

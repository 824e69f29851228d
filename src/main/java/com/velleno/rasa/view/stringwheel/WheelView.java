package com.velleno.rasa.view.stringwheel;

import android.content.Context;
import android.util.AttributeSet;

import com.velleno.rasa.view.StringWheelAdapter;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;

import java.util.List;

/**
 * A picker wheel of strings set up builder-style:
 * lists(items).fontSize(px).showCount(rows).select(index).listener(l).build().
 * getSelectItem() gives the index of the item in the centre; the listener hears each change of
 * it made by the user (not the initial select).
 */
public class WheelView extends com.velleno.rasa.view.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelView lists(List<String> lists) {
        setAdapter(new StringWheelAdapter(lists.toArray(new String[0])));
        return this;
    }

    /** Text size in pixels. */
    public WheelView fontSize(int fontSize) {
        TEXT_SIZE = fontSize;
        return this;
    }

    /** Number of rows shown. */
    public WheelView showCount(int showCount) {
        visibleItems = Math.max(1, showCount);
        return this;
    }

    public WheelView select(int index) {
        setCurrentItem(index);
        return this;
    }

    public WheelView listener(final OnWheelViewItemSelectListener listener) {
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.velleno.rasa.view.WheelView wheel, int oldValue, int newValue) {
                listener.onItemSelect(newValue);
            }
        });
        return this;
    }

    public WheelView build() {
        requestLayout();
        invalidate();
        return this;
    }

    public int getSelectItem() {
        return getCurrentItem();
    }

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int position);
    }
}

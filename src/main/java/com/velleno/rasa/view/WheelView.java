package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;
import com.velleno.rasa.view.viewinterface.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of the adapter's items around the current
 * one, the current one centred and in the label colour with the label after it. Dragging moves
 * the items; each row passed changes the current item and notifies the changing listeners, and
 * the wheel settles on the nearest row when the finger lifts. A cyclic wheel wraps around at
 * both ends, also for indexes given to setCurrentItem (-1 is the last item).
 */
public class WheelView extends View {

    /** Text size of the items in pixels. */
    public int TEXT_SIZE;

    protected int visibleItems = 5;
    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private float lastTouchY;
    /** Pixels the rows are moved from their resting place while dragging. */
    private float scrollOffset;
    private boolean isScrolling;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setClickable(true);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items. The current item is kept, moved into range if the new adapter is shorter
     * (the changing listeners hear of that move).
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            int old = currentItem;
            currentItem = count - 1;
            notifyChangingListeners(old, currentItem);
        }
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects an item. A cyclic wheel wraps the index round its items; otherwise it is held
     * within them. The changing listeners are told when the item changes.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count > 0) {
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(index, count - 1));
            }
        } else if (index < 0) {
            index = 0;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The text of the row at index, or null where a non-cyclic wheel has no item. */
    protected String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) return null;
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    protected int getItemHeight() {
        return (int) (TEXT_SIZE * 1.8f) + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
        int labelLength = label == null ? 0 : label.length() + 1;
        int width = (int) ((maxLength + labelLength) * TEXT_SIZE * 0.7f) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        itemPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        float textOffset = -(valuePaint.descent() + valuePaint.ascent()) / 2;

        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) continue;
            float y = centerY + i * itemHeight + scrollOffset;
            Paint paint = (i == 0 && Math.abs(scrollOffset) < itemHeight / 2f) ? valuePaint : itemPaint;
            canvas.drawText(text, centerX, y + textOffset, paint);
        }
        if (label != null && label.length() > 0) {
            valuePaint.setTextAlign(Paint.Align.LEFT);
            float textWidth = adapter == null ? 0 : valuePaint.measureText("0") * adapter.getMaximumLength();
            canvas.drawText(label, centerX + textWidth / 2 + TEXT_SIZE / 4f, centerY + textOffset, valuePaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                onTouchStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    notifyScrollingStarted();
                }
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Moving the rows down by one row height brings the previous item to the centre.
                while (scrollOffset >= itemHeight / 2f && canMoveTo(currentItem - 1)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset <= -itemHeight / 2f && canMoveTo(currentItem + 1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(scrollOffset, itemHeight / 2f));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                if (isScrolling) {
                    isScrolling = false;
                    notifyScrollingFinished();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap above or below the centre row moves one item that way.
                    float dy = event.getY() - getHeight() / 2f;
                    if (Math.abs(dy) > itemHeight / 2f) {
                        int target = currentItem + (int) Math.signum(dy) * (int) ((Math.abs(dy) + itemHeight / 2f) / itemHeight);
                        if (canMoveTo(target)) setCurrentItem(target);
                    }
                    performClick();
                }
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    /** Called when a finger goes down on the wheel. */
    protected void onTouchStarted() {
    }

    private boolean canMoveTo(int index) {
        return isCyclic || (index >= 0 && index < getItemsCount());
    }
}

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

import com.velleno.rasa.model.RemoteFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Playback time ruler. The time at the centre line is the playing time; the ruler shows
 * VISIBLE_SPAN around it with a tick every ten minutes and the hour written at each full hour,
 * and the recordings as coloured bars. Dragging moves the time under the centre line, held
 * within the day given to setCalstuff: while dragging the listener gets updatePlay(time, true)
 * (show the time), when the finger lifts after a drag updatePlay(time, false) (seek there). While
 * isRecording is set the centre line is drawn red.
 */
public class ZFTimeLine extends View {

    /** Milliseconds shown across the full width. */
    private static final long VISIBLE_SPAN = 2 * 60 * 60 * 1000L;
    private static final long TICK = 10 * 60 * 1000L;

    /** Set by the playback screen while a clip of the playback is being recorded. */
    public boolean isRecording = false;

    private long currentTime = System.currentTimeMillis();
    private long startTime;
    private long endTime;
    private final List<RemoteFile> remoteFiles = new ArrayList<>();

    private OnTimeSeeklistener onTimeSeeklistener;
    private boolean isTouching = false;
    private boolean moved = false;
    private float lastX;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZFTimeLine(Context context) {
        super(context);
        init();
    }

    public ZFTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        recordPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        centerPaint.setStrokeWidth(2 * density);
    }

    /**
     * Sets the time under the centre line (ignored while the user drags), the recordings to
     * draw (null for none) and the range dragging is held within (start 0 or end <= start: no
     * limit).
     */
    public void setCalstuff(long now, List<RemoteFile> files, long start, long end) {
        if (!isTouching) {
            currentTime = now;
        }
        remoteFiles.clear();
        if (files != null) {
            remoteFiles.addAll(files);
        }
        startTime = start;
        endTime = end;
        invalidate();
    }

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    /** True while a finger is on the ruler. */
    public boolean getIsTouching() {
        return isTouching;
    }

    private float millisPerPixel() {
        return getWidth() > 0 ? (float) VISIBLE_SPAN / getWidth() : 1;
    }

    private float timeToX(long time) {
        return getWidth() / 2f + (time - currentTime) / millisPerPixel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        long halfSpan = VISIBLE_SPAN / 2;
        long left = currentTime - halfSpan;
        long right = currentTime + halfSpan;

        for (RemoteFile file : remoteFiles) {
            if (file.getEndT() < left || file.getStartT() > right) continue;
            float x1 = Math.max(0, timeToX(file.getStartT()));
            float x2 = Math.min(width, timeToX(file.getEndT()));
            canvas.drawRect(x1, height / 2f, Math.max(x2, x1 + 1), height, recordPaint);
        }

        canvas.drawLine(0, height - 1, width, height - 1, linePaint);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(left);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 10 * 10);
        for (long tick = calendar.getTimeInMillis(); tick <= right; tick += TICK) {
            float x = timeToX(tick);
            calendar.setTimeInMillis(tick);
            boolean fullHour = calendar.get(Calendar.MINUTE) == 0;
            canvas.drawLine(x, fullHour ? height / 2f : height * 3 / 4f, x, height, linePaint);
            if (fullHour) {
                canvas.drawText(String.format(Locale.ENGLISH, "%02d:00", calendar.get(Calendar.HOUR_OF_DAY)),
                        x, height / 2f - textPaint.descent() - 2, textPaint);
            }
        }

        centerPaint.setColor(isRecording ? Color.RED : Color.BLUE);
        canvas.drawLine(width / 2f, 0, width / 2f, height, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                moved = false;
                lastX = event.getX();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the right brings earlier times under the centre line.
                currentTime = limit(currentTime - (long) ((event.getX() - lastX) * millisPerPixel()));
                lastX = event.getX();
                moved = true;
                invalidate();
                if (onTimeSeeklistener != null) {
                    onTimeSeeklistener.updatePlay(currentTime, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // A tap without a drag doesn't seek.
                if (moved && onTimeSeeklistener != null) {
                    onTimeSeeklistener.updatePlay(currentTime, false);
                }
                break;
        }
        return true;
    }

    private long limit(long time) {
        if (startTime > 0 && endTime > startTime) {
            return Math.max(startTime, Math.min(time, endTime));
        }
        return time;
    }

    public interface OnTimeSeeklistener {
        /**
         * @param timeLong  the time under the centre line
         * @param isMoving  true while the ruler is being dragged (show the time), false when the
         *                  finger lifted (play from timeLong)
         */
        void updatePlay(long timeLong, boolean isMoving);
    }

    /** A point in time, as a recording's start or end. */
    public static class TimeAlgorithm implements Serializable {
        private final long timeMillis;

        public TimeAlgorithm(long timeMillis) {
            this.timeMillis = timeMillis;
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }
}

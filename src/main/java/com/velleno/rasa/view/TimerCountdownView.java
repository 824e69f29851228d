/*
 * Draws a countdown gauge as two arcs: a fixed pale inner track and an outer coloured arc whose
 * sweep shrinks by one step per second. Call setMaxTime first to set the remaining seconds and the
 * per-second angle, then updateView to start a Handler loop. Each tick lowers the angle and
 * seconds, redraws, reschedules itself after 1000 ms and reports the remaining time as "mm:ss" to
 * the listener. Once the seconds drop below zero, the loop stops and the listener is told the time
 * has arrived. destroy drops pending ticks.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class TimerCountdownView extends View {

    int mMaxSeconds = 0;
    /**
     * Degrees taken off the outer arc each tick; setMaxTime(1.5) gives 90 seconds and 250 / 90 ≈
     * 2.78 degrees.
     */
    float mRateAngle = 0;

    private final static int mActionHeartbeat = 100;
    private final static int mDelayTime = 1000;
    /**
     * Gap between the outer stroke and the inner arc's bounds.
     */
    private final static float mOutAndInPadding = 12f;

    // 外圆
    private float mMaxAngle = 0;
    private float mOutCircleWidth = 6f;
    private int mOutCircleColor = 0xFF71C297;
    private float mOutStartAngle = 145;
    private float mOutSweepAngle = 250;
    private RectF mOutOval = new RectF();
    Paint mOutPaint = new Paint();

    // 内圆
    private float mInCircleWidth = 10f;
    private int mInCircleColor = 0xFFF5F5F5;
    private float mInStartAngle = 145;
    private float mInSweepAngle = 250;
    private RectF mInOval = new RectF();
    Paint mInPaint = new Paint();

    private CountdownTimerListener mListener;

    /**
     * 计时器监听
     */
    public interface CountdownTimerListener {
        void onCountDown(String text);

        /**
         * 时间到了
         */
        void onTimeArrive(boolean isTimeArrive);
    }

    public TimerCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mOutPaint = new Paint();
        mOutPaint.setColor(mOutCircleColor);
        mOutPaint.setStyle(Paint.Style.STROKE);
        mOutPaint.setAntiAlias(true);
        mOutPaint.setStrokeWidth(mOutCircleWidth);

        mInPaint = new Paint();
        mInPaint.setColor(mInCircleColor);
        // 抗锯齿
        mInPaint.setAntiAlias(true);
        mInPaint.setStyle(Paint.Style.STROKE);
        mInPaint.setStrokeWidth(mInCircleWidth);
    }

    // 更新View
    public void updateView() {
        // The first tick runs at once, so the shown time drops by one second as soon as the
        // countdown starts.
        mHandler.sendEmptyMessage(mActionHeartbeat);
    }

    public void destroy() {
        // Only stops the loop; the angle and seconds keep their values.
        mHandler.removeMessages(mActionHeartbeat);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制内圆
        drawInCircle(canvas);
        // 绘制外圆
        drawOutCircle(canvas);
    }

    public void drawInCircle(Canvas canvas) {
        // Inner bounds are inset by the outer stroke width plus the padding, 6 + 12 = 18 px with
        // the defaults, so the two arcs do not overlap.
        mInOval.left = mOutCircleWidth + mOutAndInPadding;
        mInOval.top = mInOval.left;
        mInOval.right = getWidth() - mInOval.left;
        mInOval.bottom = getHeight() - mInOval.top;
        canvas.drawArc(mInOval, mInStartAngle, mInSweepAngle, false, mInPaint);
    }

    public void drawOutCircle(Canvas canvas) {
        // The outer arc is inset by its stroke width plus 1 (7 px by default) so the stroke is not
        // clipped at the view's edges.
        mOutOval.left = mOutCircleWidth + 1;
        mOutOval.top = mOutOval.left;
        mOutOval.right = getWidth() - mOutOval.left;
        mOutOval.bottom = getHeight() - mOutOval.top;
        canvas.drawArc(mOutOval, mOutStartAngle, mMaxAngle, false, mOutPaint);
    }

    public void setMaxTime(double maxTime) {
        mMaxAngle = mOutSweepAngle;
        // maxTime is in minutes and is truncated to whole seconds.
        mMaxSeconds = (int) (maxTime * 60);
        mRateAngle = mMaxAngle / (float) mMaxSeconds;
    }

    // 设置外圆颜色
    public void setOutCicleColor(int color) {
        mOutCircleColor = color;
        mOutPaint.setColor(color);
        invalidate();
    }

    // 设置外圆线条宽度
    public void setOutCicleWidth(int width) {
        mOutCircleWidth = width;
        mOutPaint.setStrokeWidth(width);
        invalidate();
    }

    // 设置内圆颜色
    public void setInCicleColor(int color) {
        mInCircleColor = color;
        mInPaint.setColor(color);
        invalidate();
    }

    // 设置内圆线条宽度
    public void setInCicleWidth(int width) {
        mInCircleWidth = width;
        mInPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 显示倒计时时间
     */
    public static final String showTheTimer(int timer) {
        String timeText = "00:00";
        // Negative input returns "00:00"; 125 gives "02:05".
        if (timer >= 0) {
            int minute = timer / 60;
            int seconds = timer % 60;
            timeText = String.format("%02d:%02d", minute, seconds);
        }
        return timeText;
    }

    /**
     * 计时器
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == mActionHeartbeat) {
                mMaxAngle = mMaxAngle - mRateAngle;
                --mMaxSeconds;

                // With 2 seconds, the ticks report "00:01" and then "00:00". The third tick
                // reaches -1, reports time arrived and does not reschedule.
                if (mMaxSeconds >= 0) {
                    invalidate();
                    mHandler.sendEmptyMessageDelayed(mActionHeartbeat, mDelayTime);
                    if (mListener != null) {
                        mListener.onCountDown(showTheTimer(mMaxSeconds));
                        mListener.onTimeArrive(false);
                    }
                } else if (mListener != null) {
                    mListener.onTimeArrive(true);
                }
            }
        }
    };

    /**
     * 设置倒计时监听
     */
    public void addCountdownTimerListener(CountdownTimerListener listener) {
        // Holds one listener; a later call replaces the earlier one.
        mListener = listener;
    }

}

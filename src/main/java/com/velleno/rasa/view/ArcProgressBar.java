/*
 * Draws a 270-degree arc gauge and advances a progress arc over it one step per second from a
 * background Timer. onMeasure sizes a square drawing box from the width. onDraw paints the full
 * track, then a progress arc whose sweep is proportional to mProgress. start and stop own the
 * Timer that raises mProgress and requests redraws.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.rasa.R;

import java.util.Timer;
import java.util.TimerTask;

public class ArcProgressBar extends View
{
    private static final int TOTAL_STEP = 60;

    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 ends at
     * 45 degrees and leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135;

    private static final float SWEEP_ANGLE = 270;

    private static final float STROKE_WIDTH = 8;

    private Paint mBackgroundPaint;

    private Paint mProgressPaint;

    private RectF mRectF;

    private int mProgress;

    private int mTotal;

    private float mBackgroundSweepAngle;

    private float mProgressSweepAngle;

    private float mStartAngle;

    private float mStep;

    private Timer mTimer;

    public ArcProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // mContext must be set before initData, which reads the paint colors through it.
        this.mContext = context;

        initData();
    }

    private Context mContext;

    private void initData()
    {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(STROKE_WIDTH);
        mBackgroundPaint.setColor(mContext.getResources().getColor(R.color.progress_bg));

        mProgressPaint = new Paint();
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(STROKE_WIDTH);
        mProgressPaint.setColor(mContext.getResources().getColor(R.color.colorPrimary));

        mStartAngle = START_ANGLE;
        mBackgroundSweepAngle = SWEEP_ANGLE;
        mTotal = TOTAL_STEP;
        // 270 divided by 60 gives 4.5 degrees per step.
        mStep = mBackgroundSweepAngle / mTotal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        // The box is a square sized from the width only. Width 200 with left and top padding of 10
        // gives RectF(10, 10, 190, 190); the measured height is not used.
        float size = width - 2 * left;
        mRectF = new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawBackground(canvas);

        mProgressSweepAngle = mStep * mProgress;
        drawProgress(canvas, mProgressSweepAngle);
    }

    private void drawBackground(Canvas canvas)
    {
        canvas.drawArc(mRectF, mStartAngle, mBackgroundSweepAngle, false, mBackgroundPaint);
    }

    private void drawProgress(Canvas canvas, float sweepAngle)
    {
        canvas.drawArc(mRectF, mStartAngle, sweepAngle, false, mProgressPaint);
    }

    /**
     * Does nothing while a timer is running. The first tick comes after one second, and a restart
     * continues from the current mProgress rather than zero.
     */
    public void start()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();

            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The post-increment compares the old value: ticks with old values 0 to 59
                    // raise mProgress to 60, a full 270-degree sweep, and the tick after that
                    // stops the timer. postInvalidate is used because this runs on the Timer
                    // thread.
                    if (mProgress++ < mTotal)
                    {
                        ArcProgressBar.this.postInvalidate();
                    }
                    else
                    {
                        stop();
                    }
                }
            }, 1000, 1000);
        }
    }

    public void stop()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }
}

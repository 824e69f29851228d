/*
 * Draws a ring with an arc that fills clockwise from the top over countTime seconds. start() runs
 * a Timer whose 5 ms tasks post messages to mHandler, which advances progress and redraws.
 * Detaching from the window pauses that Timer, and attaching again resumes it.
 */
package com.velleno.rasa.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.rasa.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioView extends View {

    private Context context;

    private Paint mPaint;

    /**
     * Ring radius in pixels, set in the constructor to half of 130 dp.
     */
    private int CIRCLE_R = 0;

    private int CIRCLE_WIDTH = 30;


    private int countTime = 15;

    private float progress = 0;

    private boolean drawProgress = false;

    private Timer progressTimer;

    /**
     * Stays true across a detach so onAttachedToWindow can restart ticking.
     */
    private boolean timerRunning = false;

    /**
     * Built without a Looper argument, so messages run on the thread that created the view rather
     * than on the Timer thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // one tick every 5 ms, so a full circle takes countTime seconds
                progress += 360/(countTime * 1000 / 5.0);
                // With countTime 15, each tick adds 360/3000 = 0.12 degrees. Once the sum passes
                // 360, the full ring is drawn and ticking stops.
                if (progress > 360) {
                    postInvalidate();
                    timerRunning = false;
                    progressTimer.cancel();
                } else {
                    postInvalidate();
                }
            }
        }
    };

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // dip2px rounds to the nearest pixel: at density 2.0, 130 dp gives 260 px, so CIRCLE_R is
        // 130.
        CIRCLE_R = dip2px(context, 130) / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_WIDTH);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(context.getResources().getColor(R.color.splite_line_color));
        // The 15 px inset is half the 30 px stroke, which is centred on the path, so the ring
        // stays inside the 2 * CIRCLE_R square.
        canvas.drawArc(new RectF(15, 15, CIRCLE_R * 2 - 15, CIRCLE_R * 2 - 15), 0, 360, false, mPaint);
        if (drawProgress) {
            drawProgress(canvas);
        }
    }

    public static int dip2px( Context context,  float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void start() {
        // Cancel any earlier timer first, or two timers would tick at once and double the speed.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        resetProgress();
        drawProgress = true;
        timerRunning = true;
        scheduleTicks();
    }

    private void scheduleTicks() {
        // A cancelled Timer cannot be rescheduled, so each run creates a new daemon Timer.
        progressTimer = new Timer(true);
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 0, 5);
    }

    /**
     * Keeps the current progress, so the partial arc stays drawn.
     */
    public void stop() {
        timerRunning = false;
        progressTimer.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timerRunning) {
            scheduleTicks();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // timerRunning is left unchanged, so attaching again resumes from the current angle.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void resetProgress() {
        drawProgress = false;
        progress = 0;
        postInvalidate();
    }


    private void drawProgress(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        // Starts at -90 degrees (the top) and sweeps clockwise by progress degrees.
        canvas.drawArc(new RectF(15, 15, CIRCLE_R * 2 - 15, CIRCLE_R * 2 - 15), -90, progress, false, mPaint);
    }
}

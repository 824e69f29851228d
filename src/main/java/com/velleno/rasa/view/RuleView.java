/*
 * Draws a horizontal time ruler that spans four hours centred on middleTime, with hour labels,
 * tick marks, a centre line and coloured bars for each RemoteFile recording, and lets the user
 * drag it to move through time. setMiddleTime supplies the centre time, the range flags and the
 * record list, then forces a redraw. onDraw sizes the view lazily, then draws the centre line, the
 * hour labels and the record bars in that order through the shared mPaint and mCanvas. Dragging
 * shifts middleTime by the pixel distance and reports updatePlay with isMoving true on each move.
 * On release it posts one updatePlay with isMoving false a second later, and isTouching stays true
 * until that fires.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.EntityConversionTime;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.utils.TimeUtils;

import java.util.List;

/**
 * 时间轴
 * 绘制时间轴、绘制录像时间段
 */
public class RuleView extends View
{
    /**
     * Public so a caller can set it before the first draw; initData only reads getWidth() while
     * this is still 0.
     */
    public int mViewWidth;
    public int mViewHeight;
    private Paint mPaint;
    private static final int m_RuleDegResource = -1;
    private static final int m_middleLineResource = ContextCompat.getColor(MyApplication.app, R.color.window_frame_selected_color);
    private static final String RECORD_MOTION = "motion";
    private static final String RECORD_ALARM = "alarm";
    private static final String RECORD_TIME = "time";
    private static final String RECORD_MANUAL = "manaul";
    private static final String COLOR_MOTION = "#ffffcc00";
    private static final String COLOR_ALARM = "#FF4081";
    private static final String COLOR_PLAY_RECT = "#03A9F4";
    private static final String COLOR_MANUAL = "#71c297";
    private static final int COLOR_PLAY_RECT_ID = Color.parseColor(COLOR_PLAY_RECT);

    private static final int NUM = 4;

    private List<RemoteFile> remoteFileList;
    private float startX ;
    private float endX;
    /**
     * sTime and eTime are only tested against 0: both must be non-zero before record bars are
     * drawn or drags are reported to the listener.
     */
    private long sTime = 0;
    private long eTime = 0;
    //View 宽度对应 14400 秒（4 小时），每秒对应的像素
    private double millsWidthPrecent;
    private long currentTime;
    private Canvas mCanvas;
    private boolean isTouching = false;
    private RectF rectF = new RectF();
    private RectF StartAndEndRectF = new RectF();
    /**
     * While true, onTouchEvent consumes every event without moving the ruler.
     */
    public boolean isRecording = false;
    //刷新播放的时间
    private static final int RILEVIEW_UPDATE_PLAY = 100;
    //每个像素对应的秒数
    private double timePrecent;

    /**
     * Delivers the final updatePlay one second after ACTION_UP. The no-argument Handler
     * constructor binds it to the Looper of the thread that builds the view. The message is only
     * sent when onTimeSeeklistener was non-null at release.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RILEVIEW_UPDATE_PLAY){
                onTimeSeeklistener.updatePlay(currentTime,false);
                isTouching = false;
            }
        }
    };

    //中间时间
    private String middleTime = TimeUtils.long2String(System.currentTimeMillis()) ;

    //清除背景
    private Paint m_clearPaint = new Paint();

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));

    }

    /**
     * Called from onDraw the first time, when mPaint is still null, because getWidth() and
     * getHeight() are only meaningful after layout.
     */
    private void initData(){
        mPaint = new Paint();
        mViewHeight = getHeight();
        if (mViewWidth == 0) {
            mViewWidth = getWidth();
        }
        //屏幕可视区域4小时
        millsWidthPrecent = mViewWidth / (24 * 3600 * 1000 / 6000d);
        // The divisor above is 14400, so millsWidthPrecent is pixels per second and this is its
        // inverse, seconds per pixel. With a width of 1440 px that gives 0.1 px/s and 10 s/px.
        timePrecent = 4 * 3600 / (mViewWidth / 1d);
        // Text height is a quarter of the view height; labels are centred in the band from
        // height/3 to height/2.
        mPaint.setTextSize(mViewHeight / NUM);

    }

    /**
     * 画view
     */
    private void drawView(Canvas canvas){
        // Kept in a field so the helper methods below can draw without taking the canvas as a
        // parameter; it is only valid during onDraw.
        mCanvas = canvas;
        //绘制中间线条
        drawMiddleLine();
        //绘制刻度与录像时间段
        drawRuleDeg();
    }

    /*
    设置中间的时间 和 日期
     */
    public void setMiddleTime(String middleTime,long sTime,long eTime,List<RemoteFile> remoteFileList){
        this.middleTime = middleTime;
        this.sTime = sTime;
        this.eTime = eTime;
        this.remoteFileList = remoteFileList;

        // Only schedules a redraw; the new centre time and records are read in the next onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
        // mPaint doubles as the "not yet initialised" flag, so initData runs once per instance.
        if (mPaint == null)
            initData();

        //画刻度
        drawView(canvas);

        super.onDraw(canvas);

    }

    /**
     * 绘制刻度和录像时间段
     */
    private void drawRuleDeg(){
        // drawMiddleLine has just left the shared paint in the centre-line colour, so labels and
        // ticks need their own colour set here.
        mPaint.setColor(m_RuleDegResource);

        //取得时间 时，分，秒
        EntityConversionTime entityConversionTime = TimeUtils.getCurrentTimeEntity(middleTime);

        // leftSeconds counts the seconds to the next full hour and currentSeconds the seconds
        // since the last one. At 10:15:30, leftSeconds is 44*60+30 = 2670 and currentSeconds is
        // 930. With a 1440 px width (0.1 px/s, centre 720), the labels 09, 10, 11 and 12 land at
        // about x = 267, 627, 987 and 1347.
        int leftSeconds = (60 - entityConversionTime.getMinute() -1)* 60 + (60 - entityConversionTime.getSecond());
        int currentSeconds = entityConversionTime.getMinute() * 60 + entityConversionTime.getSecond();
        int hour = entityConversionTime.getHourOfDay();
        // mViewWidth / 2 is integer division before the widening, so for an odd width the centre
        // is rounded down.
        double devide2Mid = mViewWidth / 2;

        //画左数来第一个时间
        drawLineText((float) (devide2Mid - (currentSeconds + 3600) * millsWidthPrecent), hour - 1);

        //画左数第二个时间
        drawLineText((float) (devide2Mid - currentSeconds * millsWidthPrecent), hour);

        //画右数第一个时间点
        drawLineText((float) ((devide2Mid + leftSeconds * millsWidthPrecent)), hour + 1);

        //画右数第二个时间点
        drawLineText((float) (devide2Mid + (leftSeconds + 3600) * millsWidthPrecent), hour + 2);
        //画最左bottom线
        mCanvas.drawLine(0, mViewHeight * 2 / 3 , mViewWidth, mViewHeight * 2 / 3, mPaint);
        //画录像的data
        if (sTime != 0 && eTime !=0 ) {
            //取得最左边时间
            long visibleStart = (long)(TimeUtils.string2long(middleTime) - 1000 * timePrecent * (devide2Mid)) ;
            //取得最右边时间
            long visibleEnd = (long)(TimeUtils.string2long(middleTime) +  1000 * timePrecent * devide2Mid);
            //上一段视频结束时间
            long firstEndTime = 0;

            // Visible bounds are middleTime ± timePrecent*centre seconds, which is ±7200 s, so the
            // window is always four hours wide whatever the width.
            if (remoteFileList != null && remoteFileList.size() > 0) {
                for (RemoteFile record : remoteFileList) {
                    long startT = record.getStartT();
                    long endT = record.getEndT();
                    // firstEndTime carries the previous record's end in list order and starts at
                    // 0, so the first record always starts its own bar.
                    long gapTime =startT - firstEndTime;

                    if (gapTime>= 10000){//和上一段时间相差大于10秒中
                        //相差较大时从本段开始时间画起，否则与上一段拼接
                        firstEndTime = startT;
                    }

                    // A record that begins less than 10 000 ms after the previous one ends is
                    // drawn from that previous end, so short gaps are bridged into one continuous
                    // bar.
                    drawByStartAndEnd(visibleStart, visibleEnd, firstEndTime, endT, record.recordType);//画矩形
                    firstEndTime = endT;
                }
            }

        }

    }

    /* 在可见范围 [beginTime, endTime) 内绘制录像时间段 [curStartT, curEndT]
   */

    private void drawByStartAndEnd(long beginTime, long endTime, long curStartT, long curEndT, String recordType) {
        // Record starts before the left edge but ends at or after it, so it is clipped to start at
        // x = 0. Records that end before the left edge, or start at or after the right edge, fall
        // through both branches and are not drawn.
        if (curStartT >= (beginTime - (curEndT - curStartT)) && curStartT < beginTime && curEndT >= beginTime) {

            if (RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));

            } else if (RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));

            } else if (RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));

            } else if (RECORD_ALARM.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_ALARM));

            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = 2 * mViewHeight / 3;
            // The millisecond difference is divided as a long before scaling, so positions snap to
            // whole seconds.
            StartAndEndRectF.right = (float) ((curEndT-beginTime)/1000* millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (curStartT >= beginTime && curStartT < endTime) {
            if (RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (RECORD_ALARM.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }

            // Record starts inside the window. Thirty minutes after visibleStart at 0.1 px/s gives
            // left = 1800*0.1 = 180 px; a right edge past the view width is clipped by the canvas.
            StartAndEndRectF.left = (float) ((curStartT - beginTime)/1000 * millsWidthPrecent);
            StartAndEndRectF.top = 2*mViewHeight/3;
            StartAndEndRectF.right = (float) ((curEndT - beginTime)/1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }



    /** 画刻度文字
     * @param hour 几点钟 ，如16点
     * @param x 文字位置
     */
    private void drawLineText(float x,int hour) {
        //文字矩形
        rectF.left = x-20;
        // A 40 px wide box centred on the tick x, between one third and one half of the view
        // height.
        rectF.top = mViewHeight/3;
        rectF.right = x + 20 ;
        rectF.bottom = mViewHeight/2;

        //修正24小时
        if(hour>23){
            // Labels for hour + 1 and hour + 2 can reach 24 or 25 near midnight and wrap to 00 and
            // 01.
            hour = hour - 24;
        }

        // hour - 1 can only go down to -1, when the centre is in hour 0.
        if(hour == -1){ //表示前一天23点
            hour = 23;
        }

        // The tick runs 10 px up from the baseline drawn at two thirds of the height.
        drawCenterView(rectF, mCanvas, mPaint, String.format("%02d", hour) + ":00");
        //画当前刻度
        mCanvas.drawLine(x, 2*mViewHeight/3 - 10, x, 2*mViewHeight/3, mPaint);
    }

    /**
     * 画中间线条
     */
    private void drawMiddleLine() {
        mPaint.setColor(m_middleLineResource);
        // The stroke width stays on the shared paint, so the baseline and ticks drawn afterwards
        // are also 2 px wide.
        mPaint.setStrokeWidth(2);//画笔宽度
        mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight-4, mPaint);//中间刻度
    }

    private void drawCenterView(RectF rectF, Canvas canvas, Paint paint, String text) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // fontMetricsInt.top is negative, so this centres the text's full top-to-bottom extent
        // inside the box and turns it into a baseline y. drawText needs a baseline, not a top
        // coordinate.
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        canvas.drawText(text, rectF.centerX(), baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRecording){
            return true ;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startX = event.getX();
                // A new touch cancels any pending final update from the previous release, so one
                // drag cannot deliver a stale position.
                handler.removeMessages(RILEVIEW_UPDATE_PLAY);
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动中的点
                endX= event.getX();
                // Dragging left gives a positive distance and moves time forward. A 30 px drag at
                // 10 s/px advances middleTime by 300 s.
                float disX = startX - endX;
                if (disX != 0) {
                    middleTime = TimeUtils.long2String((long) (TimeUtils.string2long(middleTime) + 1000 * timePrecent * disX));
                }
                invalidate();
                // startX is reset to the current point, so each ACTION_MOVE adds only the distance
                // since the last event.
                startX = event.getX();
                if (sTime != 0 && eTime != 0 ) {
                    currentTime =  TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null){
                        onTimeSeeklistener.updatePlay(currentTime,true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                startX = 0;
                endX = 0;
                if (sTime !=0 && eTime != 0 ) {
                    currentTime =  TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null){
                        // The final non-moving update is delayed by 1000 ms and carries
                        // currentTime as it was at release.
                        handler.sendEmptyMessageDelayed(RILEVIEW_UPDATE_PLAY, 1000);
                    }
                }
                // isTouching stays true while the delayed update is pending and the handler clears
                // it. When nothing was posted, it is cleared here.
                if (!handler.hasMessages(RILEVIEW_UPDATE_PLAY)) {
                    isTouching = false;
                }
                break;
        }
        return true;
    }
    private OnTimeSeeklistener onTimeSeeklistener;
    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener){
        this.onTimeSeeklistener = onTimeSeeklistener;
    }
    /**
     * Reports true from ACTION_DOWN until the delayed final update has run, or until release or
     * cancel when no update was scheduled.
     */
    public boolean getIsTouching(){
        return isTouching;
    }
    /**
     * isMoving is true for the updates sent during a drag and false for the single delayed update
     * after release.
     */
    public interface OnTimeSeeklistener{
        void updatePlay(long playTime, boolean isMoving);
    }

}

package com.velleno.rasa.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A day cell of the calendar grid, of a fixed size: the day number (grey outside the month
 * shown, red at weekends, bold today), a dot under it on days with recordings, a filled circle
 * behind it when selected. A tap reports the cell to the OnItemClick.
 */
public class DateWidgetDayCell extends View {

    public int iDateYear = 0;
    /** 0-based, as Calendar.MONTH. */
    public int iDateMonth = 0;
    public int iDateDay = 0;

    private boolean bToday = false;
    private boolean bWeekend = false;
    private boolean bRecord = false;
    private int iCurrentMonth = 0;
    private OnItemClick itemClick;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnItemClick {
        void OnClick(DateWidgetDayCell item);
    }

    public DateWidgetDayCell(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(height / 3f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.OnClick(DateWidgetDayCell.this);
                }
            }
        });
    }

    /**
     * @param iMonth        0-based month of this cell
     * @param iCurrentMonth 0-based month the calendar shows
     */
    public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bWeekend, int iCurrentMonth) {
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;
        this.bToday = bToday;
        this.bWeekend = bWeekend;
        this.iCurrentMonth = iCurrentMonth;
        invalidate();
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /** Whether the camera has recordings on this day. */
    public void setRecordDay(boolean bRecord) {
        this.bRecord = bRecord;
        invalidate();
    }

    public boolean getRecord() {
        return bRecord;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    /** This cell's day at midnight. */
    public Calendar getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(iDateYear, iDateMonth, iDateDay);
        return calendar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isSelected()) {
            markPaint.setColor(Color.rgb(0x21, 0x96, 0xf3));
            canvas.drawCircle(cx, cy, Math.min(getWidth(), getHeight()) / 2.5f, markPaint);
        }
        if (isSelected()) {
            textPaint.setColor(Color.WHITE);
        } else if (iDateMonth != iCurrentMonth) {
            textPaint.setColor(Color.LTGRAY);
        } else if (bWeekend) {
            textPaint.setColor(Color.RED);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        textPaint.setFakeBoldText(bToday);
        canvas.drawText(String.valueOf(iDateDay), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        if (bRecord) {
            markPaint.setColor(isSelected() ? Color.WHITE : Color.rgb(0xff, 0x98, 0x00));
            canvas.drawCircle(cx, cy + textPaint.getTextSize() * 0.8f, getHeight() / 20f + 1, markPaint);
        }
    }
}

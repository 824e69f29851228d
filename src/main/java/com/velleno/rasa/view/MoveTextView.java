/*
 * Lets the user drag a text view inside its parent while keeping it within 0..rightLimit
 * horizontally and 0..buttomLimit vertically, and draws a red outline over its text. Callers set
 * the two limits through the public fields and can place the view with updateLayout, which also
 * sets already. The public l, t, r, b fields hold the bounds from the last drag step.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.velleno.rasa.utils.ScreenUtils;

public class MoveTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * These hold the last raw screen coordinates of the pointer. Raw values are used so the delta
     * is not affected by the view moving under the finger.
     */
    private int lastX;
    private int lastY;

    public int l;
    public int t;
    public int r;
    public int b;

    public int buttomLimit;
    public int rightLimit;
    private Paint mTextPaint;
    private float mTextSize;
    public boolean already = false;
    int margin_width = 1;

    public MoveTextView(Context context) {
        super(context);
    }

    public MoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int theStatus = event.getAction();
        switch (theStatus) {
            // ACTION_DOWN falls through into ACTION_MOVE with a zero delta, so a touch re-lays the
            // view at its current spot with the clamps applied.
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                l = getLeft() + dx;
                b = getBottom() + dy;
                r = getRight() + dx;
                t = getTop() + dy;

                // Each clamp pins one edge and rebuilds the opposite edge from the measured size,
                // so the size stays fixed. Example: width 100, rightLimit 500, right 480 and dx 40
                // give r 520, so r becomes 500 and l becomes 400.
                if (l < 0) {
                    l = 0;
                    r = l + getMeasuredWidth();
                }

                if (t < 0) {
                    t = 0;
                    b = t + getMeasuredHeight();
                }

                if (r > rightLimit) {
                    r = rightLimit;
                    l = r - getMeasuredWidth();
                }

                if (b > buttomLimit) {
                    b = buttomLimit;
                    t = b - getMeasuredHeight();
                }

                layout(l, t, r, b);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                invalidate();
                break;
        }
        // Returning true consumes each event, which keeps the rest of the gesture coming to this
        // view after ACTION_DOWN.
        return true;
    }

    public void updateLayout(int left, int right, int top, int bottom) {
        // Top is capped against 244dp converted to pixels: when top is past the cap, the view
        // moves so its bottom edge sits on it. Left is pulled back so the right edge stays within
        // the screen width.
        int maxHeight = ScreenUtils.dip2px(getContext(), 244);
        if (top > maxHeight) {
            top = maxHeight - this.getMeasuredHeight();
        }

        int maxWidth = ScreenUtils.getScreenWidth(getContext());
        if (left > maxWidth || this.getMeasuredWidth() + left > maxWidth) {
            left = maxWidth - this.getMeasuredWidth();
        }

        layout(left, top, left + this.getMeasuredWidth(), top + this.getMeasuredHeight());
        invalidate();
        already = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setStrokeWidth(2.0F);
        // The outline starts 1px in from the top-left corner and reaches the measured width and
        // height, drawn as an unfilled 2px stroke.
        canvas.drawRect(margin_width, margin_width, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);//矩形
    }

    private void refitText(String text, int textWidth) {
        if (textWidth <= 0 || text == null) {
            return;
        }

        mTextPaint = new Paint();
        mTextPaint.set(getPaint());

        int mEllipsizedWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        float[] widths = new float[text.length()];
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        int nowTargetWidth = rect.width();

        mTextSize = getTextSize();

        // Text wider than the padded content width shrinks one pixel of size at a time until it
        // fits. Narrower text grows one step at a time until it is at least half that width.
        if (nowTargetWidth > mEllipsizedWidth) {
            while (nowTargetWidth > mEllipsizedWidth) {
                mTextSize--;
                mTextPaint.setTextSize(mTextSize);
                nowTargetWidth = mTextPaint.getTextWidths(text, widths);
            }
        } else {
            int halfTargetWidth = mEllipsizedWidth / 2;
            while (nowTargetWidth < halfTargetWidth) {
                mTextSize++;
                mTextPaint.setTextSize(mTextSize);
                nowTargetWidth = mTextPaint.getTextWidths(text, widths);
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }


}

/*
 * A view where the user drags out axis-aligned rectangles. While the finger moves, a green outline
 * is drawn from the press point to the current point. On release the rectangle is stored with its
 * corners ordered, up to four in all, and the press and current points reset to zero. onDraw draws
 * the stored rectangles and then the outline being dragged, if any.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomRectView extends View {
    private int preX;
    private int preY;
    private int curX;
    private int curY;
    private List<MyRect> list = new ArrayList<MyRect>();

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = (int) event.getX();
        curY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are clamped only at the right and bottom edges; the left and top
                // edges are not clamped.
                if (curX > this.getWidth()) {
                    curX = this.getWidth();
                }
                if (curY > this.getHeight()) {
                    curY = this.getHeight();
                }
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                if (curX > this.getWidth()) {
                    curX = this.getWidth();
                }
                if (curY > this.getHeight()) {
                    curY = this.getHeight();
                }
                MyRect rect = new MyRect();
                // Min and max order the corners, so a drag up and to the left is stored the same
                // as one down and to the right.
                rect.x0 = Math.min(preX, curX);
                rect.x1 = Math.max(preX, curX);
                rect.y0 = Math.min(preY, curY);
                rect.y1 = Math.max(preY, curY);

                // A fifth rectangle and any later ones are dropped until clearList or setList
                // shrinks the list.
                if (list.size() < 4) {
                    list.add(rect);
                }
                // All four coordinates set to zero tell onDraw that no drag is in progress, which
                // hides the outline.
                curY = 0;
                curX = 0;
                preY = 0;
                preX = 0;
                invalidate();
                break;
        }
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        if (list.size() > 0) {
            drawRects(list, canvas, paint);
        }
        if (preX == 0 && preY == 0 && curX == 0 && curY == 0) {
            return;
        }
        canvas.drawRect(preX, preY, curX, curY, paint);
    }

    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect rect = list.get(i);
            canvas.drawRect(rect.x0, rect.y0, rect.x1, rect.y1, paint);
        }

    }

    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    public List<MyRect> getList() {
        return this.list;
    }

    public void clearList() {
        list.clear();
        invalidate();
    }

    public static class MyRect {
        public int x0, y0, x1, y1;
    }
}

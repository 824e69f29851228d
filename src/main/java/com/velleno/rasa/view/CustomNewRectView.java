/*
 * A 16 by 12 grid of cells that the user selects by touch, with the selection kept as a set of
 * cell coordinates. onMeasure turns the available size into one cell's width and height, and
 * onTouchEvent maps touch points to cell indices through calculateByTouch. Depending on the cell
 * first touched, the covered cells are then added to the set with array2Set or removed with
 * array2Remove. onDraw paints the grid lines and fills every cell in the set. Callers read or
 * replace the selection through getDateSet and setDateSet, and can empty or fill it with clearSet
 * and putAllSet.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomNewRectView extends View {
    private float preX;
    private float preY;
    private float curX;
    private float curY;
    private List<MyRect> list = new ArrayList<MyRect>();
    /**
     * Stays false until the first touch or setDateSet, and until then onDraw draws only grid lines
     * and leaves selected cells unfilled.
     */
    private boolean canDrawRect = false;

    public static final int X_COUNT = 16;
    public static final int Y_COUNT = 12;

    private float intervalX;
    private float intervalY;

    private int mParentWidth;
    private int mParentHeight;
    private int mWidth;
    private int mHeight;

    private List<String> listDate = new ArrayList<String>();

    private Map<String, String> tmpMap = new HashMap<String, String>();
    private Set<XYLocation> dateSet = new HashSet<XYLocation>();
    /**
     * When true, a drag adds cells to the set, and when false it removes them; it is decided on
     * each ACTION_DOWN.
     */
    public boolean isClear = false;

    public CustomNewRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (viewGroup != null) {
            mParentWidth = viewGroup.getWidth();
            mParentHeight = viewGroup.getHeight();
        }
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = mParentWidth / (float) X_COUNT;
            intervalY = mParentHeight / (float) Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = mWidth / (float) X_COUNT;
            intervalY = mHeight / (float) Y_COUNT;
            postInvalidate();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canDrawRect = true;
                preX = curX;
                preY = curY;

                // Passing the same point twice gives a one-cell range, so this picks out the cell
                // under the finger.
                int[] arr = calculateByTouch(preX, preY, preX, preY);
                int aX = arr[0], bX = arr[1], aY = arr[2], bY = arr[3];
                if (aX == bX && aY == bY) {
                    // Pressing on a cell that is already selected makes the drag remove cells;
                    // pressing on an empty cell makes it add them.
                    if (dateSet.contains(new XYLocation(aX, aY))) {
                        isClear = false;
                    } else {
                        isClear = true;
                    }
                } else if (aX == bX && aY != bY) {
                    for (int i = aY; i <= bY; i++) {
                        if (dateSet.contains(new XYLocation(aX, i))) {
                            isClear = false;
                        } else {
                            isClear = true;
                        }
                    }

                } else if (aX != bX && aY == bY) {
                    for (int i = aX; i <= bX; i++) {
                        if (dateSet.contains(new XYLocation(i, aY))) {
                            isClear = false;
                        } else {
                            isClear = true;
                        }
                    }
                }


                break;
            case MotionEvent.ACTION_MOVE:
                // Only drags that go right and down from the start point change the set. The range
                // always runs from the start cell to the current cell.
                if (curX >= preX && curY >= preY) {
                    if (isClear) {
                        array2Set(calculateByTouch(preX, preY, curX, curY));
                    } else {
                        array2Remove(calculateByTouch(preX, preY, curX, curY));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (curX < preX) {
                    // A finger that lifts up to DELTA (5) pixels left of or above its start is
                    // snapped back to the start. So preX 100 and curX 97 still counts as a tap on
                    // the start column.
                    if ((preX - curX) <= DELTA) {
                        curX = preX;
                    }
                }

                if (curY < preY) {
                    if ((preY - curY) <= DELTA) {
                        curY = preY;
                    }
                }
                if (curX >= preX && curY >= preY) {
                    if (isClear) {
                        array2Set(calculateByTouch(preX, preY, curX, curY));
                    } else {
                        array2Remove(calculateByTouch(preX, preY, curX, curY));
                    }
                }
                invalidate();
                break;
        }

        return true;
    }

    private static final int DELTA = 5;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#9571c297"));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        // Both branches draw 15 vertical and 11 horizontal lines, the inner borders between 16
        // columns and 12 rows. They differ only in which stored size the lines span, matching the
        // choice made in onMeasure.
        if (mParentWidth > 0 && mParentHeight > 0) {
            //画16列
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mParentHeight, paint);
            }

            //画12行
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mParentWidth, intervalY * i, paint);
            }

            // Each selected cell is filled on its own as a one-cell range.
            for (XYLocation xyLocation : dateSet) {
                drawRectByArray(canvas, paint, new int[]{xyLocation.indexX, xyLocation.indexY, xyLocation.indexX, xyLocation.indexY}, canDrawRect);
            }
        } else if (mWidth > 0 && mHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(intervalX * i, 0, intervalX * i, mHeight, paint);
            }

            //画12行
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, intervalY * i, mWidth, intervalY * i, paint);
            }
            for (XYLocation xyLocation : dateSet) {
                drawRectByArray(canvas, paint, new int[]{xyLocation.indexX, xyLocation.indexY, xyLocation.indexX, xyLocation.indexY}, canDrawRect);
            }
        }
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

    public void clearSet() {
        dateSet.clear();
        invalidate();
    }

    /**
     * Replaces the selection with all 192 cells of the grid.
     */
    public void putAllSet() {
        dateSet.clear();
        for (int i = 0; i < X_COUNT; i++) {
            for (int j = 0; j < Y_COUNT; j++) {
                dateSet.add(new XYLocation(i, j));
            }
        }
        invalidate();
    }

    public static class MyRect {
        public int x0, y0, x1, y1;
    }

    /**
     * Returns {startColumn, endColumn, startRow, endRow}. With intervalX 100, x 250 falls in
     * column 2. Columns use a strict lower bound, so x exactly 0 matches none and keeps the
     * default 0. Rows include both bounds, so a y on a border matches both rows and the later row
     * wins. Points beyond the grid also fall back to 0.
     */
    private int[] calculateByTouch(float preX, float preY, float curX, float curY) {
        int aX = 0, bX = 0, aY = 0, bY = 0;
        if ((mParentWidth > 0 && mParentHeight > 0) || (mWidth > 0 && mHeight > 0)) {
            for (int i = 0; i < X_COUNT; i++) {
                if (preX > i * intervalX && preX <= (i + 1) * intervalX) {
                    aX = i;
                }
                if (curX > i * intervalX && curX <= (i + 1) * intervalX) {
                    bX = i;
                }
            }

            for (int i = 0; i < Y_COUNT; i++) {
                if (preY >= i * intervalY && preY <= (i + 1) * intervalY) {
                    aY = i;
                }
                if (curY >= i * intervalY && curY <= (i + 1) * intervalY) {
                    bY = i;
                }
            }
        }
        return new int[]{aX, bX, aY, bY};
    }

    /**
     * Unlike calculateByTouch, this array is {left column, top row, right column, bottom row}; the
     * +1 makes the right and bottom edges reach the far side of the last cell.
     */
    private void drawRectByArray(Canvas canvas, Paint paint, int[] array, boolean canDrawRect) {
        if (!canDrawRect) {
            return;
        }
        float left = array[0] * intervalX;
        float top = array[1] * intervalY;
        float right = (array[2] + 1) * intervalX;
        float bottom = (array[3] + 1) * intervalY;

        // The style change sticks on the shared Paint, but onDraw has already drawn every grid
        // line with the stroke style before any cell is filled.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private void array2List(int[] array) {
        judgeRect(array);
        for (int i = 0; i < listDate.size(); i++) {
            if (i == array[2]) {
                for (int j = array[2]; j >= array[3]; j--) {
                }
            }
        }
    }

    private int[] judgeRect(int[] array) {
        int aX = array[0], bX = array[1], aY = array[2], bY = array[3];
        return new int[]{aX, (aX > bX) ? aX : bX, aY, aY};
    }

    private int[] indexArray;

    public static class XYLocation {

        public XYLocation(int indexX, int indexY) {
            this.indexX = indexX;
            this.indexY = indexY;
        }

        public int indexX;
        public int indexY;

        @Override
        public int hashCode() {
            // Equal cells always hash alike, and cells such as (0,1) and (1,0) share a hash;
            // equals tells them apart.
            return (this.indexX + 1) * (this.indexY + 1) * 1234;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (null == obj) {
                return false;
            }
            if (obj instanceof XYLocation) {
                XYLocation target = (XYLocation) obj;
                if (indexX == target.indexX && indexY == target.indexY) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds every cell of the inclusive range, so {1,3,2,2} adds (1,2), (2,2) and (3,2). The loops
     * run only when the end index is not below the start index.
     */
    private void array2Set(int[] array) {
        int aX = array[0], bX = array[1], aY = array[2], bY = array[3];
        if (aX == bX && aY == bY) {
            dateSet.add(new XYLocation(aX, aY));
        } else if (aX == bX && aY != bY) {
            for (int i = aY; i <= bY; i++) {
                dateSet.add(new XYLocation(aX, i));
            }
        } else if (aX != bX && aY == bY) {
            for (int i = aX; i <= bX; i++) {
                dateSet.add(new XYLocation(i, aY));
            }
        } else {
            for (int i = aX; i <= bX; i++) {
                for (int j = aY; j <= bY; j++) {
                    dateSet.add(new XYLocation(i, j));
                }
            }
        }
    }

    private void array2Remove(int[] array) {
        int aX = array[0], bX = array[1], aY = array[2], bY = array[3];
        if (aX == bX && aY == bY) {
            dateSet.remove(new XYLocation(aX, aY));
        } else if (aX == bX && aY != bY) {
            for (int i = aY; i <= bY; i++) {
                dateSet.remove(new XYLocation(aX, i));
            }
        } else if (aX != bX && aY == bY) {
            for (int i = aX; i <= bX; i++) {
                dateSet.remove(new XYLocation(i, aY));
            }
        } else {
            for (int i = aX; i <= bX; i++) {
                for (int j = aY; j <= bY; j++) {
                    dateSet.remove(new XYLocation(i, j));
                }
            }
        }
    }

    /**
     * Entries are copied into the view's own set, so later changes to the argument do not reach
     * the view.
     */
    public void setDateSet(Set<XYLocation> set) {
        canDrawRect = true;
        dateSet.clear();
        dateSet.addAll(set);
        invalidate();
    }

    /**
     * Returns the live set, so changes a caller makes show up on the next redraw.
     */
    public Set<XYLocation> getDateSet() {
        return this.dateSet;
    }
}

/*
 * Touch editor for a polygon drawn over the view: taps add vertices up to a limit, a press near a
 * vertex drags it, and each draw fills and outlines the shape, numbers the vertices and checks
 * whether any two edges cross. Vertices live in mListPoint in view pixels; initPoints converts
 * incoming 0–10000 coordinates to pixels after layout, and getAllPoint converts them back.
 * isIntersect is set while drawing and read by getAllPoint, so its answer reflects the last drawn
 * state.
 */
package com.velleno.rasa.view.polygon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.velleno.rasa.R;
import com.velleno.rasa.model.PolygonConfig;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形 控件
 */
public class PolugonView extends View {

    private Paint mPointPaint;
    private Paint mLinePaint;
    private Paint mFillPaint;
    private List<PolygonConfig.PointBean> mInitPoint;

    /**
     * Vertices in view pixel coordinates, in drawing order; the shape closes from the last point
     * back to the first.
     */
    private List<Point> mListPoint = new ArrayList();
    /**
     * Checked only when a tap adds a vertex; initPoints and selectAll add points without it.
     */
    private int MAX_POINT = 8;
    private Path mPath = new Path();

    //选中点的下标
    private int selectedIndex = 0;
    //是否可移动
    private boolean isMove = false;
    //两条线相交
    private boolean isIntersect = false;


    public PolugonView(Context context) {
        this(context, null);
    }

    public PolugonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolugonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        mPointPaint = new Paint();
        //设置是否抗锯齿
        mPointPaint.setAntiAlias(true);
        //设置绘制风格（实心）
        mPointPaint.setStyle(Paint.Style.FILL);
        //设置画笔宽度
        mPointPaint.setStrokeWidth(10);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStrokeWidth(5);
    }

    /**
     * Only later taps are limited; points already beyond the new count stay.
     */
    public void setMaxPoint(int count) {
        MAX_POINT = count;
    }

    /**
     * 根据坐标数据初始化多边形
     *
     * @param points
     */
    public void initPoints(final List<PolygonConfig.PointBean> points) {
        // A null or empty list returns early and leaves the current points unchanged.
        if (points == null || points.size() == 0) return;
        this.mInitPoint = points;
        // Width and height are zero before layout, so conversion waits for the next global layout,
        // and the listener removes itself so it runs once. Example: PosX 5000 on a 1080-pixel-wide
        // view gives x 540.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除监听
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mListPoint.clear();
                for (PolygonConfig.PointBean bean : points) {
                    Point point = new Point();
                    //控件的实际宽度（已在屏幕上显示的宽度）
                    point.x = bean.PosX * getWidth() / 10000;
                    //控件的实际高度
                    point.y = bean.PosY * getHeight() / 10000;
                    mListPoint.add(point);
                }
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finds the nearest vertex by Manhattan distance, starting from a bound of 10000.
                // Example: vertex (100,100), touch (150,130): 50 + 30 = 80, under the 100
                // tolerance below, so dragging starts.
                float radius = 10000;//预设计算的半径
                for (int i = 0; i < mListPoint.size(); i++) {
                    Point point = mListPoint.get(i);
                    //用横纵距离之和近似表示与触摸点的距离
                    float size = Math.abs(point.x - event.getX()) + Math.abs(point.y - event.getY());
                    if (radius > size) {
                        selectedIndex = i;
                        radius = size;
                    }
                }
                //允许误差值
                if (radius < 100) {
                    isMove = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    Log.e("TAG", " select count = " + selectedIndex);

                    Point point = mListPoint.get(selectedIndex);
                    // The dragged vertex is clamped to the view, 0 to width and 0 to height.
                    float x = Math.min(event.getX(), getWidth());
                    float y = Math.min(event.getY(), getHeight());
                    if (y < 0) y = 0;
                    if (x < 0) x = 0;
                    point.setX(x);
                    point.setY(y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP: {
                // A tap that started on a vertex only ends the drag; any other tap adds a vertex.
                if (isMove) {
                    isMove = false;
                    invalidate();
                } else {
                    if (MAX_POINT > mListPoint.size()) {//绘制点模式
                        // New points stay at least 20 pixels inside the right and bottom edges,
                        // the circle radius used in drawPoint; a negative coordinate becomes 20.
                        float x = Math.min(event.getX(), getWidth() - 20);
                        float y = Math.min(event.getY(), getHeight() - 20);
                        if (y < 0) y = 20;
                        if (x < 0) x = 20;
                        Point point = new Point(x, y);
                        mListPoint.add(point);
                        invalidate();
                    } else {
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.zone_arming_point_suppor));
                    }
                }
                break;
            }
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no points, clear to transparent and skip drawLine, which reads the first point.
        if (mListPoint.size() == 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }
        drawLine(canvas);
    }

    public void clear() {
        mListPoint.clear();
        invalidate();
    }

    /**
     * Returns null when the last draw found crossing edges; otherwise a new list in the 0–10000
     * scale.
     */
    public List<Point> getAllPoint() {
        if (isIntersect) return null;
        List<Point> pointList = new ArrayList<>();
        for (Point point : mListPoint) {
            pointList.add(convert(point));
        }
        return pointList;
    }

    /**
     * 转换位置 画面宽高都按10000计算
     * 例如：x=5000 y=5000 是中心点
     *
     * @param point
     * @return
     */
    private Point convert(Point point) {
        // Example: x 540 on a 1080-pixel width gives 5000; dividing by 10000f keeps the fraction.
        return new Point(point.x * 10000f / getWidth(), point.y * 10000f / getHeight());
    }

    public void deleteLastPoint() {
        if (mListPoint.isEmpty()) return;
        mListPoint.remove(mListPoint.size() - 1);
        invalidate();
    }

    /**
     * Replaces all points with the four corners, clockwise from top-left, regardless of MAX_POINT;
     * width and height are zero until layout has run.
     */
    public void selectAll() {
        mListPoint.clear();
        int width = getWidth();
        int height = getHeight();
        mListPoint.add(new Point(0, 0));
        mListPoint.add(new Point(width, 0));
        mListPoint.add(new Point(width, height));
        mListPoint.add(new Point(0, height));
        invalidate();
    }

    private void drawLine(Canvas canvas) {
        mPath.reset();
        Point point = mListPoint.get(0);
        mPath.moveTo(point.x, point.y);
        for (int i = 1; i < mListPoint.size(); i++) {
            Point point1 = mListPoint.get(i);
            mPath.lineTo(point1.x, point1.y);
        }
        // Two points stay an open line; three or more close back to the first point.
        if (mListPoint.size() > 2) {
            mPath.close();
        }

        // Colors are picked on every draw, and isIntersect is refreshed here for getAllPoint.
        if (checkLine()) {
            isIntersect = true;
            mFillPaint.setColor(0x33FF0000);
            mLinePaint.setColor(Color.RED);
        } else {
            isIntersect = false;
            mFillPaint.setColor(0x335F8ADE);
            mLinePaint.setColor(0xFF5F8ADE);

        }

        canvas.drawPath(mPath, mFillPaint);
        if (isMove) {
            canvas.drawPath(mPath, mLinePaint);
        } else {
            mLinePaint.setPathEffect(null);
            canvas.drawPath(mPath, mLinePaint);
        }
        for (int i = 0; i < mListPoint.size(); i++) {
            Point point2 = mListPoint.get(i);
            //下标从0开始，序号显示为下标加1
            drawPoint(canvas, point2, i + 1);
        }
    }

    private void drawPoint(Canvas canvas, Point point, int count) {
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeWidth(5);
        mPointPaint.setStyle(Paint.Style.FILL);
        // White filled disc of radius 20, then a ring in the outline color at stroke width 5 over
        // it.
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        mPointPaint.setColor(0xFF5F8ADE);
        mPointPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(point.x, point.y, 20, mPointPaint);

        // The label reuses the ring color left on the paint, drawn filled.
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextSize(25);

        //真正的字体大小是指字的高度，而字符串所在矩形与文字的距离，即字符高度有一个增长间距
        float width = mPointPaint.measureText(count + "");
        // The label is centered horizontally by half its measured width, and the baseline moves
        // down by 1.5 times the font's bottom metric to bring the digits toward the circle center.
        float offsetY = 1.5f * mPointPaint.getFontMetrics().bottom;
        canvas.drawText(count + "", point.getX() - width / 2, point.y + offsetY, mPointPaint);


    }

    /**
     * 判断时候有相交的线
     * 判断条件：
     * 0    1    2    3   4  5  6  最后一个是闭合的障碍物
     * 0    1    2    3   4  5
     * <p>
     * 0                   5
     * 1  2    3  4
     * 两条直线可以重合部分，但是不可以平行线
     *
     * @return 是否有相交的线
     */
    private boolean checkLine() {
        if (mListPoint.size() <= 3) {//只有三条线不可能会相交
            return false;
        }

        // Edge i runs from point i to i+1 and is compared with each later edge that shares no
        // point, excluding the closing edge. Example with 5 points: e0–e2, e0–e3, e1–e3.
        for (int i = 0; i < mListPoint.size() - 3; i++) {//每两条线比较相交（0, 1, 2这一次循环就三条线了，第三条肯定为最后一条闭合线），所以这里是size()-3
            for (int j = i + 2; j < mListPoint.size() - 1; j++) {//相邻的线不比较
                Point point0 = mListPoint.get(i);
                Point point1 = mListPoint.get(i + 1);
                Point point2 = mListPoint.get(j);
                Point point3 = mListPoint.get(j + 1);
                if (detectIntersect(point0, point1, point2, point3)) {
                    return true;
                }
            }
        }
        //最后一条闭合线和第一条线一定是相邻，不需要比较
        for (int i = 1; i < mListPoint.size() - 2; i++) {
            // Second loop compares the closing edge, last point to point 0, with edges 1 to
            // size-3; for 5 points that is e1 and e2, which with the first loop covers all five
            // non-adjacent pairs.
            Point point0 = mListPoint.get(mListPoint.size() - 1);
            Point point1 = mListPoint.get(0);
            Point point2 = mListPoint.get(i);
            Point point3 = mListPoint.get(i + 1);
            if (detectIntersect(point0, point1, point2, point3)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否有交点
     *
     * @param point1
     * @param point2
     * @param point3
     * @param point4
     * @return
     */
    private boolean detectIntersect(Point point1, Point point2, Point point3, Point point4) {

        //两直线都与Y轴平行
        if (Math.abs(point1.x - point2.x) < 0.000001 && Math.abs(point3.x - point4.x) < 0.000001)
            return false;

        //若其中一条线仅与Y轴平行
        if (Math.abs(point1.x - point2.x) < 0.000001) {
            // A vertical first segment meets the other only if its x lies in the other's x range
            // and the other line's y at that x lies in its own y range; two vertical segments
            // count as not meeting even when they overlap.
            if (between(point1.x, point3.x, point4.x)) {
                double k2 = (point4.y - point3.y) / (point4.x - point3.x);
                double b2 = point3.y - k2 * point3.x;
                double y0 = k2 * point1.x + b2;
                if (between(y0, point1.y, point2.y))
                    return true;
            }
            return false;
        }

        //若另一条线仅与Y轴平行
        if (Math.abs(point3.x - point4.x) < 0.000001) {
            if (between(point3.x, point1.x, point2.x)) {
                double k1 = (point2.y - point1.y) / (point2.x - point1.x);

                double b1 = point1.y - k1 * point1.x;

                double y0 = k1 * point3.x + b1;
                if (between(y0, point3.y, point4.y))
                    return true;
            }
            return false;
        }

        double k1 = (point2.y - point1.y) / (point2.x - point1.x);
        double k2 = (point4.y - point3.y) / (point4.x - point3.x);

        // Equal slopes return false, including collinear segments that overlap.
        double k = k1 - k2;
        //两直线平行
        if (Math.abs(k) < 0.000001)
            return false;

        // Solving k1(x - x1) + y1 = k2(x - x3) + y3 gives x0 = b / k. Example: (0,0)-(10,10)
        // against (0,10)-(10,0): k1 1, k2 -1, b 10, k 2, x0 5, inside both x ranges, so true.
        double b = (point3.y - point1.y) + (k1 * point1.x - k2 * point3.x);

        double x0 = b / k;
        float a = point1.x;
        float b1 = point1.y;
        // Only x is tested: x0 lies on both lines, so being inside both x ranges puts it on both
        // segments.
        if (between(x0, point1.x, point2.x) && between(x0, point3.x, point4.x))
            return true;

        return false;
    }

    /**
     * x0是否处于x1 x2 之间(内含)
     *
     * @param x0
     * @param x1
     * @param x2
     * @return
     */
    private boolean between(double x0, double x1, double x2) {
        // True when x0 lies between x1 and x2 in either order, ends included within a small
        // tolerance. Example: between(5, 0, 10) fails the first test and passes the second.
        if ((x0 - x1) < 0.00000001 && (x0 - x2) > -0.00000001)
            return true;
        else if ((x0 - x2) < 0.000001 && (x0 - x1) > -0.00000001)
            return true;
        return false;
    }

}

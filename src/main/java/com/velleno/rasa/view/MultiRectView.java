/*
 * Lets the user tap out a closed polygon of up to mMaxBorderCount points over the view and draws
 * it in green. Each tap adds a point, and SortPointHelper reorders the list by angle around the
 * bounding-box center, so onDraw joins the points in angular order rather than tap order.
 * getPoints and initPoints translate between view pixels and a 0..10000 scale on each axis, so
 * stored polygons do not depend on the view size.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.R;
import com.velleno.rasa.model.PolygonConfig;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiRectView extends View {

    private Context mContext;

    private Paint mLinePaint;//线画笔
    private static final int LINE_WITH = 3;//初始化线条宽度

    private List<Point> mPointList;//用于记录用户手指点击的点


    private SortPointHelper mSortPointHelper;

    private int mEventX;//触屏的x
    private int mEventY;//触屏的y
    /**
     * This is the tap limit. setMaxBorderCount only affects later taps and keeps any points
     * already placed.
     */
    private int mMaxBorderCount = 8;

    public MultiRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStrokeWidth(LINE_WITH);
        mLinePaint.setAntiAlias(true);//抗锯齿
        mLinePaint.setStyle(Paint.Style.STROKE);//空心
        mPointList = new ArrayList<>();
        mSortPointHelper = new SortPointHelper();
    }

    /**
     * 绘制当前点和最短闭合的边
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mEventX = (int) event.getX();
            mEventY = (int) event.getY();
            //设置画布允许画点的个数
            if (mPointList.size() < mMaxBorderCount) {
                Point point = new Point(mEventX, mEventY);
                LogUtils.e("rzk", point.toString());
                mPointList.add(point);
                //排序
                mPointList = mSortPointHelper.sort(mPointList);

                invalidate();//必须调用绘图函数才能进行画线
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.zone_arming_point_suppor));
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single point shows as a tiny circle. Two or more go through drawPath, which with
        // exactly two draws one segment out and back.
        if (mPointList.size() == 1) {
            Point point = mPointList.get(0);
            canvas.drawCircle(point.x, point.y, 1.5f, mLinePaint);//画点
        } else if (mPointList.size() > 1) {
            drawPath(canvas);
        }
    }

    /**
     * 画多边形
     */
    private void drawPath(Canvas canvas) {
        Path path = new Path();
        path.moveTo(mPointList.get(0).x, mPointList.get(0).y);
        for (int i = 1; i < mPointList.size(); i++) {
            path.lineTo(mPointList.get(i).x, mPointList.get(i).y);
        }
        path.close();
        canvas.drawPath(path, mLinePaint);
    }

    /**
     * 设置最多支持多少个点
     */
    public void setMaxBorderCount(int maxBorderCount) {
        mMaxBorderCount = maxBorderCount;
    }

    Monitor mMonitor;

    public void setMonitor(Monitor mMonitor) {
        this.mMonitor = mMonitor;
    }

    public void clear() {
        mPointList.clear();
        invalidate();
    }

    /**
     * The four corners are added in clockwise screen order and are not re-sorted.
     */
    public void selectAll() {
        mPointList.clear();
        mPointList.add(new Point(0, 0));
        mPointList.add(new Point(getWidth(), 0));
        mPointList.add(new Point(getWidth(), getHeight()));
        mPointList.add(new Point(0, getHeight()));
        invalidate();
    }

    /**
     * Returns a new list of scaled points in the current stored order.
     */
    public List<Point> getPoints() {
        List<Point> list = new ArrayList<>();
        sortPoints();
        for (Point p : mPointList) {
            list.add(convert(p));
        }
        return list;
    }


    /**
     * convert returns a new Point and leaves the stored pixels as they are. Example: x 250 in a
     * 1000px-wide view becomes 2500.
     */
    private Point convert(Point p) {
        // The view must be laid out first, since a width or height of 0 makes the integer division
        // throw ArithmeticException.
        return new Point(p.x * 10000 / getWidth(), p.y * 10000 / getHeight());
    }

    public void initPoints(final List<PolygonConfig.PointBean> points) {
        // A null list returns at once and keeps any points already present.
        if (null == points) {
            return;
        }
        // The conversion waits for the next global layout so getWidth and getHeight hold real
        // sizes. The listener removes itself first so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mPointList.clear();
                LogUtils.e("rzk", "getWidth(): " + getWidth() + ", getHeight(): " + getHeight());
                for (PolygonConfig.PointBean pointBean : points) {
                    Point p = new Point();
                    // This is the inverse of convert: PosX 2500 in an 800px-wide view gives 200.
                    // Multiplying before dividing keeps precision, and the result is truncated.
                    p.x = pointBean.PosX * getWidth() / 10000;
                    p.y = pointBean.PosY * getHeight() / 10000;
                    mPointList.add(p);
                }
                mPointList = mSortPointHelper.sort(mPointList);
                invalidate();
            }
        });

    }

    private void sortPoints() {

    }

    static class Line {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    /**
     * 排序路径
     */
    static class SortPointHelper {
        private Point mCenterPoint;

        public List<Point> sort(List<Point> list) {
            // Fewer than three points are returned untouched. Otherwise the same list is sorted in
            // place and returned.
            if (list.size() < 3) {
                return list;
            }
            // 选出中心点
            mCenterPoint = getCenterPoint(list);

            Collections.sort(list, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    // Subtracting the angles cannot overflow, since getTangle stays within 0..360.
                    return getTangle(o1, mCenterPoint) - getTangle(o2, mCenterPoint);
                }
            });

            return list;
        }

        /**
         * 获取两点之间的角度
         */
        private int getTangle(Point o1, Point o2) {
            // The offset runs from the center to the point. View y grows downward, so increasing
            // angle runs clockwise on screen.
            int PmX = o1.x - o2.x;
            int PmY = o1.y - o2.y;

            double tangle = 0;
            // Each branch maps atan's -90..90 degree result onto one full turn. With offset (dx,
            // dy): (10, 10) gives 45, (-10, 10) gives -45+180 = 135, (-10, -10) gives 45+180 =
            // 225, and (10, -10) gives -45+360 = 315.
            if ((PmX > 0 && PmY >= 0)) {
                tangle = atan(PmX, PmY);
            } else if (PmX < 0 && PmY >= 0) {
                tangle = atan(PmX, PmY) + 180;
            } else if (PmX < 0 && PmY <= 0) {
                tangle = atan(PmX, PmY) + 180;
            } else if ((PmX > 0 && PmY <= 0)) {
                tangle = atan(PmX, PmY) + 360;
            }
            return (int) tangle;
        }

        //获取每一段的tangle值
        private double atan(int pmX, int pmY) {
            // Converts the arctangent from radians to degrees by dividing by a full turn and
            // multiplying by 360.
            return (Math.atan((double) pmY / (double) pmX) / (2 * Math.PI)) * 360;
        }

        /**
         * 获取中心点
         */
        private Point getCenterPoint(List<Point> list) {
            // The center is the middle of the bounding box, not the average of the points.
            // Example: (0,0), (100,0) and (40,80) give (50, 40).
            int max_x = list.get(0).x;
            int max_y = list.get(0).y;
            int min_x = list.get(0).x;
            int min_y = list.get(0).y;

            for (Point point : list) {
                max_x = Math.max(max_x, point.x);
                max_y = Math.max(max_y, point.y);

                min_x = Math.min(min_x, point.x);
                min_y = Math.min(min_y, point.y);
            }

            Point point = new Point();
            point.x = (max_x + min_x) / 2;
            point.y = (max_y + min_y) / 2;

            return point;
        }

    }
}

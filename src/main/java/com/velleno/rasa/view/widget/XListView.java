/*
 * Adds a collapsible header and an optional footer to a ListView, driven by raw finger movement in
 * onTouchEvent. The layout height of mHeaderContent is the whole state of a pull: moves change it,
 * and the end of a gesture either starts a refresh or collapses it to zero. The flags
 * mPullRefreshing and mPullLoading keep a refresh or load from starting twice until the caller
 * answers with stopRefresh or stopLoadMore. The view listens to its own scrolling and forwards
 * each scroll event to the listener the caller sets.
 */
package com.velleno.rasa.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. A header row always stands at position 0 (so
 * item positions are shifted by one); pulling the list down from its top opens it, and letting
 * go when it is fully open calls IXListViewListener.onRefresh until stopRefresh(). With load
 * enabled a footer row "load more" follows the items; a tap on it, a pull up past the end, or
 * (with auto load) reaching the end calls onLoadMore until stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Pull damping: each pixel of finger travel adds 1/1.8 pixel of header height. At density 2
     * the 120px full header needs about 216px of drag.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * May stay null; startRefresh and startLoadMore then only change the header and footer.
     */
    private IXListViewListener mListener;
    /**
     * The caller's scroll listener, kept here because setOnScrollListener is overridden so this
     * view stays registered with the ListView.
     */
    private OnScrollListener mScrollListener;

    /**
     * The row added to the list; it stays in the list, and only its child mHeaderContent is
     * resized.
     */
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private TextView mFooterView;
    /**
     * 60dp in pixels: the height that arms a refresh, the height held while refreshing, and the
     * upward travel needed to load more.
     */
    private int mHeaderFullHeight;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mEnableAutoLoad = false;
    /**
     * Tracks whether mFooterView is in the list, so repeated setPullLoadEnable calls neither add
     * it twice nor remove it when it is absent.
     */
    private boolean mFooterAdded = false;

    /**
     * -1 means no gesture is being tracked; the first event after that becomes the baseline for
     * the next delta.
     */
    private float mLastY = -1;
    /**
     * Upward finger travel in pixels gathered while the last row is visible; it is cleared on
     * ACTION_DOWN and when the gesture ends.
     */
    private float mPullUp = 0;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Goes to super because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 3 gives 180px.
        mHeaderFullHeight = (int) (60 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("Pull to refresh");
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The content starts at height 0, so the header row takes no space until it is pulled.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, but it still takes position 0, so adapter item n is at list position n +
        // 1.
        addHeaderView(mHeaderView, null, false);

        // The footer is only built here; setPullLoadEnable(true) puts it in the list.
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setText("Load more");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    /**
     * Turning pull-refresh off collapses the header at once.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable && !mFooterAdded) {
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        } else if (!enable && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** The text shown under the refresh hint, e.g. when the list was last refreshed. */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * The caller ends a refresh with this; it collapses the header and lets a new pull start.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderHint.setText("Pull to refresh");
        setHeaderHeight(0);
    }

    /**
     * Only resets the flag and text; the footer stays in the list.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setText("Load more");
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("Refreshing...");
        // Holds the header open while refreshing; onTouchEvent ignores pulls while mPullRefreshing
        // is set.
        setHeaderHeight(mHeaderFullHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Every path to onLoadMore passes this guard: a tap, a pull up, or auto load.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooterView.setText("Loading...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        // Clamped, so dragging back up shrinks an open header but never below zero.
        params.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Sets the baseline when the gesture's ACTION_DOWN did not reach this view.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The pull applies only while the header row is the first visible row, and either
                // the header is already open or the finger moves down.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // For example, a move of 18px adds 10px. The cast truncates each step, so
                    // moves under 1.8px add nothing.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderFullHeight ? "Release to refresh" : "Pull to refresh");
                    // Keeps the list scrolled to the header while it changes height.
                    setSelection(0);
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // Subtracting a negative delta makes mPullUp grow with upward travel.
                    mPullUp -= deltaY;
                }
                break;
            // ACTION_UP, ACTION_CANCEL and every other action end the gesture.
            default:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
                    // At full height a release starts the refresh; any shorter pull springs back
                    // to 0.
                    if (getHeaderHeight() >= mHeaderFullHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // For example, at density 2, more than 120px of upward travel with the last row
                // visible asks for more.
                if (mPullUp > mHeaderFullHeight) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // Always passes the event on, so the list still scrolls normally under the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount includes the header and the footer, so with the footer added this fires when
        // the footer is on screen as scrolling comes to rest.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Told when the list is pulled to refresh or asked for more.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

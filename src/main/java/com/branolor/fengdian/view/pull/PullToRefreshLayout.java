/*
 * Vertical layout that turns overscroll gestures on its PullRecyclerView into refresh or load-more
 * callbacks. onInterceptTouchEvent takes over a drag once the list is at an edge and the finger
 * has moved past the touch slop. onTouchEvent then shows the header while pulling down and, on
 * release past a 60dp threshold, enters REFRESHING or LOADING and calls the listener. New gestures
 * are not taken over until refreshFinish or loadMoreFinish returns state to IDLE.
 */
package com.branolor.fengdian.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器：子视图 [0] 为头部（刷新时间），[1] 为 PullRecyclerView。
 * 在顶部下拉超过阈值时回调 onRefresh（刷新中显示头部），在底部上拉超过阈值时回调 onLoadMore，
 * refreshFinish / loadMoreFinish 结束刷新状态。
 */
public class PullToRefreshLayout extends LinearLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    /**
     * The system's minimum move before a drag is treated as a scroll rather than a tap.
     */
    private final int touchSlop;
    /**
     * 60dp in pixels; for example, 180px at density 3.
     */
    private final int threshold;
    private int state = IDLE;
    /**
     * Set on ACTION_DOWN in both touch methods, so dy always measures from the gesture's start.
     */
    private float downY;
    private View header;
    private PullRecyclerView listView;
    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must declare the header first and the PullRecyclerView second, or the cast or
        // header handling fails.
        header = getChildAt(0);
        listView = (PullRecyclerView) getChildAt(1);
        header.setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE) {
            float dy = ev.getY() - downY;
            // 拦截列表到头后继续的拖动
            return dy > touchSlop && listView.isReadyForPullDown() || -dy > touchSlop && listView.isReadyForPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; for ACTION_DOWN it is discarded, because downY is reset.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    // 下拉时露出头部
                    header.setVisibility(dy > 0 && listView.isReadyForPullDown() ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ignores release while a refresh or load is running, so a second request cannot
                // start before the finish call.
                if (state != IDLE) {
                    break;
                }
                // For example, with a 180px threshold, a 200px pull down at the top refreshes,
                // while a 100px pull only hides the header again.
                if (dy > threshold && listView.isReadyForPullDown()) {
                    state = REFRESHING;
                    header.setVisibility(VISIBLE);
                    // The listener is required once a pull crosses the threshold.
                    listener.onRefresh(this);
                } else if (-dy > threshold && listView.isReadyForPullUp()) {
                    header.setVisibility(GONE);
                    state = LOADING;
                    listener.onLoadMore(this);
                } else {
                    header.setVisibility(GONE);
                }
                break;
        }
        // Always consumes the event, so the gesture stays with this layout until it ends.
        return true;
    }

    /** 结束下拉刷新 */
    public void refreshFinish(int result) {
        // The result argument is not used; any call ends refreshing and hides the header.
        state = IDLE;
        header.setVisibility(GONE);
    }

    /** 结束上拉加载 */
    public void loadMoreFinish(int result) {
        // Only resets the state; the header is already hidden when loading starts.
        state = IDLE;
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}

/*
 * RecyclerView with two flags that allow or block pulling past either end. The ready checks
 * combine each flag with whether the list can still scroll in that direction, and
 * PullToRefreshLayout reads them.
 */
package com.branolor.fengdian.view.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可下拉/上拉的列表：PullToRefreshLayout 根据这两个开关和列表能否继续滚动决定是否拉动
 */
public class PullRecyclerView extends RecyclerView {
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /** 允许下拉且已在顶部 */
    boolean isReadyForPullDown() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, that is,
        // it is at the top.
        return canPullDown && !canScrollVertically(-1);
    }

    /** 允许上拉且已在底部 */
    boolean isReadyForPullUp() {
        // canScrollVertically(1) is false only at the bottom, so pull-up starts only once the last
        // rows are shown.
        return canPullUp && !canScrollVertically(1);
    }
}

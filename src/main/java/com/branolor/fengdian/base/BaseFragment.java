/*
 * Base for fragments that owns a subscription set cancelled in onDestroy and tracks visibility
 * from both ViewPager hints and show/hide, calling the subclass's lazyLoad each time the fragment
 * becomes visible.
 */
package com.branolor.fengdian.base;

import android.support.v4.app.Fragment;
import android.view.View;

import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 基类：持有本页面的订阅（销毁时取消），记录是否对用户可见，可见时触发懒加载
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Subclasses add their requests here; once onDestroy has unsubscribed the set, anything added
     * later is unsubscribed immediately.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible) {
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        if (isVisible) {
            lazyLoad();
        }
    }

    protected View findView(View view, int id) {
        return view.findViewById(id);
    }

    protected abstract void lazyLoad();

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}

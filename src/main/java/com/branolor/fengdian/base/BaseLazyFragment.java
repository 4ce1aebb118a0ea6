/*
 * Turns each becoming-visible event from BaseFragment into a call to the subclass's loadData.
 */
package com.branolor.fengdian.base;

/**
 * 懒加载 Fragment：变为可见时执行 loadData
 */
public abstract class BaseLazyFragment extends BaseFragment {

    @Override
    protected void lazyLoad() {
        loadData();
    }

    protected abstract void loadData();
}

/*
 * Base for presenters: three optional no-op hooks for first load, pull-to-refresh and load-more,
 * plus hasError for checking a server response before its data is used.
 */
package com.branolor.fengdian.base;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.util.ToastUtils;

/**
 * Presenter 基类：首次加载、下拉刷新、上拉加载，以及返回结果的校验
 */
public abstract class BasePresenter {

    public void loadData() {
    }

    public void refresh() {
    }

    public void loadMore() {
    }

    /**
     * 结果或状态缺失、或状态码不是 200 时返回 true；后者会提示服务器的信息
     */
    protected boolean hasError(GsonObjectResult result) {
        // A missing result or status counts as an error but shows no toast.
        if (result == null || result.getStatus() == null) {
            return true;
        }
        if (result.getStatus().getCode() != 200) {
            ToastUtils.show(R.mipmap.toast_warn_icon, result.getStatus().getMessage());
            return true;
        }
        return false;
    }
}

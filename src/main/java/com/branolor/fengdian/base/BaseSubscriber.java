/*
 * Subscriber that only logs each completion, error and item, so subclasses override just the
 * callbacks they need; an error is logged, never rethrown.
 */
package com.branolor.fengdian.base;

import com.branolor.fengdian.model.utils.common.LogUtils;

import rx.Subscriber;

/**
 * 只记录日志的订阅者，子类按需覆盖
 */
public class BaseSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "BaseSubscriber";

    @Override
    public void onCompleted() {
        LogUtils.i(TAG, "onCompleted===>");
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(TAG, "onError===>" + e);
    }

    @Override
    public void onNext(T t) {
        LogUtils.i(TAG, "onNext===>" + t);
    }
}

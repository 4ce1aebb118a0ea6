/*
 * Generic response envelope pairing a StatusBean with a single T, read by CollectionPresenter as
 * status first and data second; toString returns the Gson JSON of the whole envelope.
 */
package com.branolor.fengdian.model.bean.base;

import com.google.gson.Gson;

/**
 * 接口返回：状态 + 单个数据对象
 */
public class GsonObjectResult<T> {
    private StatusBean status;
    private T data;

    public StatusBean getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String toJson(Class<?> dataClass) {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson(Object.class);
    }
}

/*
 * Generic response envelope pairing a StatusBean with a list of T; toString returns the Gson JSON
 * of the whole envelope, status included.
 */
package com.branolor.fengdian.model.bean.base;

import com.google.gson.Gson;

import java.util.List;

/**
 * 接口返回：状态 + 数据列表
 */
public class GsonListResult<T> {
    private StatusBean status;
    private List<T> data;

    public StatusBean getStatus() {
        return status;
    }

    public List<T> getData() {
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

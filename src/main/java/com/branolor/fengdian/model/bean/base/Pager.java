/*
 * Generic page of items plus the server's maxid and reset flag; it is read-only, so its values are
 * filled reflectively.
 */
package com.branolor.fengdian.model.bean.base;

import java.util.List;

/**
 * 一页数据：maxid 为服务器上的最大id，reset 为 1 时客户端应清空该频道的缓存
 */
public class Pager<T> {
    private List<T> items;
    private long maxid;
    private int reset;

    public List<T> getItems() {
        return items;
    }

    public long getMaxid() {
        return maxid;
    }

    public int getReset() {
        return reset;
    }
}

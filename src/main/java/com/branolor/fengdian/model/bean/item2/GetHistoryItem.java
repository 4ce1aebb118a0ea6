/*
 * Read-only page of history or collection entries with page count and total; CollectionPresenter
 * stops loadMore once its page reaches pageTotal and treats a null list as empty.
 */
package com.branolor.fengdian.model.bean.item2;

import com.branolor.fengdian.model.bean.base.ItemsBean;

import java.util.List;

/**
 * 按页取的列表（浏览历史、收藏）：pageTotal 为总页数，count 为总条数
 */
public class GetHistoryItem {
    private int pageTotal;
    private int count;
    private List<ItemsBean> list;

    public int getPageTotal() {
        return pageTotal;
    }

    public int getCount() {
        return count;
    }

    public List<ItemsBean> getList() {
        return list;
    }
}

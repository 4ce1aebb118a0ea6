/*
 * Backs a simple list of browsing-history titles. Each row is the platform's simple_list_item_1
 * TextView showing one item's title from an internal list that setItems replaces and addItems
 * extends.
 */
package com.branolor.fengdian.view.adapter.list.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.fengdian.model.bean.base.ItemsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史列表：每行一条新闻标题
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: callers' lists are copied into it, never kept.
     */
    private final List<ItemsBean> items = new ArrayList<>();

    /** 替换全部条目，list 为 null 时清空 */
    public void setItems(List<ItemsBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems, list must be non-null, since addAll and size are called on it directly.
     * Only the new range is announced; for example, 10 rows plus 5 new gives
     * notifyItemRangeInserted(10, 5).
     */
    public void addItems(List<ItemsBean> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Returns the live list, so changes made through it are not announced to the RecyclerView.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated row is itself the TextView, which is why onBindViewHolder casts itemView
        // directly.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getTitle());
    }
}

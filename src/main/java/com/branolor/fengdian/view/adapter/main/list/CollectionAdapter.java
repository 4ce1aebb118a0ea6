/*
 * Shows the user's collected news with an optional edit mode. Outside edit mode a row tap opens
 * NewsDetailActivity for that news id. In edit mode each row shows a checkbox, and a tap toggles
 * the item's id in a selected set. getSelectedIds and removeSelected read that set against the
 * current list. Any change to the list or to the mode clears the selection and rebinds every row.
 */
package com.branolor.fengdian.view.adapter.main.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.bean.base.ItemsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 收藏列表适配器：编辑模式下每行显示勾选框，点击切换选中；否则点击打开新闻详情
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private Activity activity;
    private List<ItemsBean> items = new ArrayList<>();
    private boolean editMode;
    /**
     * Holds news ids, not positions, so selections stay valid when rows shift.
     */
    private Set<Integer> selected = new HashSet<>();//选中的新闻id

    public CollectionAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<ItemsBean> getData() {
        return items;
    }

    /** 替换列表，同时退出编辑模式（标签已被重置为"编辑"） */
    public void setItems(List<ItemsBean> list) {
        // Copies the caller's list, so later changes to either list do not affect the other; a
        // null list throws here.
        items = new ArrayList<>(list);
        setEditMode(false);
    }

    public void addItems(List<ItemsBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** 离开编辑模式时清空选中 */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selected.clear();
        notifyDataSetChanged();
    }

    /** 选中的id按列表顺序用逗号连接，没有选中时为"" */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        for (ItemsBean item : items) {
            if (selected.contains(item.getId())) {
                ids.append(ids.length() == 0 ? "" : ",").append(item.getId());
            }
        }
        return ids.toString();
    }

    /**
     * The iterator's remove is used because removing from the list inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    public void removeSelected() {
        Iterator<ItemsBean> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (selected.contains(iterator.next().getId())) {
                iterator.remove();
            }
        }
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The checkbox state is rebound from the selected set on every bind, because recycled rows
        // would otherwise keep another item's tick.
        final ItemsBean item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(item.getId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    // The 0 and "0" arguments are passed unchanged to NewsDetailActivity.start;
                    // only the news id varies per row.
                    NewsDetailActivity.start(activity, 0, "0", String.valueOf(item.getId()));
                    return;
                }
                // Set.remove returns false when the id was absent, so one lookup both unticks and
                // decides whether to add.
                if (!selected.remove(item.getId())) {
                    selected.add(item.getId());
                }
                // Only this row's checkbox is updated, without notifying the adapter, so the tap
                // does not rebind the list.
                holder.check.setChecked(selected.contains(item.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.collection_check);
            title = (TextView) itemView.findViewById(R.id.collection_title);
        }
    }
}

/*
 * Binds a news list in which each row shows a title and source, and the title is grey once the
 * item is marked read. The data list is null until first filled, and getItemCount reports 0 for
 * null. New pages can be put at the top or the bottom. A row click reports its current adapter
 * position, a fixed tag and the news id to the listener.
 */
package com.branolor.fengdian.view.adapter.main.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.base.ItemsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表：每行标题与来源，已读的标题为灰色。数据在第一次设置前为 null（表示还没加载）
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    /**
     * Passed with every click so the listener can tell this list's detail requests apart.
     */
    private static final String TAG_DETAIL = "news/GetNewsBySite";
    private final LayoutInflater inflater;
    private List<ItemsBean> data;
    private OnItemClickListener listener;

    /** category：列表所属的频道，由调用方用来区分缓存 */
    public NewsAdapter(Activity activity, int category) {
        inflater = LayoutInflater.from(activity);
    }

    public List<ItemsBean> getData() {
        return data;
    }

    public void setItems(List<ItemsBean> items) {
        // Copies the argument, so the caller's list is not changed later; a null argument throws.
        data = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Lazily creates the list, so this works before setItems; the new items keep their order ahead
     * of the old first row.
     */
    public void addItemsToTop(List<ItemsBean> items) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(0, items);
        // 整体刷新，列表停在第 0 条，新内容可见
        notifyDataSetChanged();
    }

    public void addItemsToBottom(List<ItemsBean> items) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(items);
        // The start index is the old size. For example, 20 rows plus 10 gives
        // notifyItemRangeInserted(20, 10).
        notifyItemRangeInserted(data.size() - items.size(), items.size());
    }

    /** 最后一条的 tid，缓存从它之后继续取；没有条目时从头取 */
    public int getPagingKey() {
        // Integer.MAX_VALUE serves as the "start from the top" key when there is no last item to
        // continue after.
        return data == null || data.isEmpty() ? Integer.MAX_VALUE : data.get(data.size() - 1).getTid();
    }

    public void setItemRead(int position) {
        // Requires data to be set and position in range; only that row is rebound to turn grey.
        data.get(position).setRead(true);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ItemsBean item = data.get(position);
        holder.title.setText(item.getTitle());
        // Color comes from the read flag on every bind, so recycled rows cannot keep another
        // item's grey.
        holder.title.setTextColor(holder.title.getResources().getColor(item.isRead() ? R.color.text_gray : R.color.text_dark));
        holder.source.setText(item.getSource());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, because the bound position goes
                    // stale after items are inserted at the top.
                    listener.onClick(v, holder.getAdapterPosition(), TAG_DETAIL, item.getId());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            source = (TextView) itemView.findViewById(R.id.news_source);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position, String tag, int newsId);
    }
}

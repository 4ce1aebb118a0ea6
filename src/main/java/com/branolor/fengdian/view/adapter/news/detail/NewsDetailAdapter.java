/*
 * Lays out a news detail screen as one flat list: content parts first, then one ad row if an ad is
 * set, then comments. Item count, view type and bind all use the same offsets. For example, 3
 * content parts, an ad and 2 comments give 6 rows, with the ad at position 3 and comment 0 at
 * position 4.
 */
package com.branolor.fengdian.view.adapter.news.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.base.CommentBean;
import com.branolor.fengdian.model.bean.base.NewsListItem;
import com.branolor.fengdian.model.bean.base.Pager;
import com.branolor.fengdian.model.bean.item.DetailContentModel;
import com.branolor.fengdian.model.bean.item.NewsDetailItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情列表：正文各段（文字、图片），广告一行，然后是评论
 */
public class NewsDetailAdapter extends RecyclerView.Adapter<NewsDetailAdapter.Holder> {
    /**
     * These must differ from DetailContentModel's TYPE_TEXT and TYPE_IMAGE values, since all four
     * share one view-type space.
     */
    private static final int TYPE_AD = 2;
    private static final int TYPE_COMMENT = 3;

    private List<DetailContentModel> contents = new ArrayList<>();
    private NewsListItem ad;
    private List<CommentBean> comments = new ArrayList<>();

    public void setData(NewsDetailItem detail, NewsListItem ad, List<CommentBean> comments) {
        // Keeps the list returned by detail.getContents(); comments, in contrast, are copied.
        this.contents = detail.getContents();
        this.ad = ad;
        this.comments = new ArrayList<>(comments);
        notifyDataSetChanged();
    }

    public void addComments(Pager<CommentBean> page) {
        // Appends the page's items to the end of the comment list.
        comments.addAll(page.getItems());
        notifyDataSetChanged();
    }

    public void addComment(CommentBean comment) {
        comments.add(comment);
        // The new comment is last, so its position is getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setAd(NewsListItem ad) {
        this.ad = ad;
        notifyDataSetChanged();
    }

    private int adCount() {
        // The ad takes a row only when it is non-null, so setAd(null) removes the row.
        return ad == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return contents.size() + adCount() + comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < contents.size()) {
            return contents.get(position).getType();
        }
        // Any position past the content parts and the ad slot is a comment.
        return position < contents.size() + adCount() ? TYPE_AD : TYPE_COMMENT;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == DetailContentModel.TYPE_TEXT ? R.layout.item_detail_text
                : viewType == DetailContentModel.TYPE_IMAGE ? R.layout.item_detail_image
                : viewType == TYPE_AD ? R.layout.item_detail_ad : R.layout.item_detail_comment;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        switch (getItemViewType(position)) {
            case DetailContentModel.TYPE_TEXT:
                ((TextView) holder.itemView).setText(contents.get(position).getValue());
                break;
            case DetailContentModel.TYPE_IMAGE:
                // The image URL also becomes the content description.
                holder.itemView.setContentDescription(contents.get(position).getValue());
                Glide.with(holder.itemView.getContext()).load(contents.get(position).getValue()).into((ImageView) holder.itemView);
                break;
            case TYPE_AD:
                ((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.detail_ad, ad.getTitle()));
                break;
            default:
                // Subtracts the content and ad rows to get the index into comments; for example,
                // position 4 with 3 content parts and an ad gives 0.
                CommentBean comment = comments.get(position - contents.size() - adCount());
                holder.name.setText(comment.getUserName());
                holder.content.setText(comment.getContent());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, content;

        /**
         * name and content are found only in the comment layout; in other layouts findViewById
         * returns null and they stay unused.
         */
        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.detail_comment_name);
            content = (TextView) view.findViewById(R.id.detail_comment_content);
        }
    }
}

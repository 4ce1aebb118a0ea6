/*
 * Builds the grid on the "mine" page. Position 0 is a header with nickname and avatar, and each
 * later position shows one string from ENTRIES. Each clickable view carries a tag: 0 for the
 * avatar or the entry's string resource id. The shared onClick turns that tag into the listener
 * call. The header reads login state and nickname from UserDataStore at bind time. The avatar URL
 * is cached in headImage until updateHeadImage changes it.
 */
package com.branolor.fengdian.view.adapter.main.list;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.util.data.UserDataStore;
import com.bumptech.glide.Glide;

/**
 * 我的页面的格子：第一行是头像，其后是各个入口。点击头像回报 "portrait"，
 * 媒体主页回报它的字符串id，其余入口回报标题文字
 */
public class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    // 头像行之后的入口：前两个各占半行
    private static final int[] ENTRIES = {R.string.my_comment, R.string.my_follows, R.string.message_notice,
            R.string.go_media_detial, R.string.history_title, R.string.mine_account, R.string.mine_rate_us};
    private final Activity activity;
    private OnItemClickListener listener;
    /**
     * Empty until updateHeadImage is called, so the first bind loads no avatar image.
     */
    private String headImage = "";

    public MineAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * @param url 头像地址，为空时显示已保存的头像
     */
    public void updateHeadImage(String url) {
        // An empty or null url falls back to the saved URL; only row 0 is rebound.
        headImage = TextUtils.isEmpty(url) ? UserDataStore.getHeadImage() : url;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // One header plus the 7 entries gives 8 items.
        return ENTRIES.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 以布局id作为条目类型
        return position == 0 ? R.layout.item_mine_head : R.layout.item_mine_entry;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ((TextView) view.findViewById(R.id.mine_head_name)).setText(UserDataStore.isLogin()
                    ? UserDataStore.getNickName() : activity.getString(R.string.mine_click_login));
            // From here view is the avatar ImageView, so the tag and the click listener below go
            // on the avatar only, not the whole header row.
            view = view.findViewById(R.id.mine_head_image);
            if (!TextUtils.isEmpty(headImage)) {
                Glide.with(activity).load(headImage).into((ImageView) view);
            }
            view.setTag(0);
        } else {
            ((TextView) view).setText(ENTRIES[position - 1]);
            view.setTag(ENTRIES[position - 1]);
        }
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tag 0 cannot clash with an entry, because string resource ids are nonzero.
        int resId = (Integer) view.getTag();
        if (resId == 0) {
            listener.onClick(view, "portrait");
        } else if (resId == R.string.go_media_detial) {
            // The media-home entry goes to the int overload with its resource id. Every other
            // entry goes to the String overload with its resolved text.
            listener.onClick(view, resId);
        } else {
            listener.onClick(view, activity.getString(resId));
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int resId);

        void onClick(View view, String tag);
    }

    /**
     * 格子间的分隔：每格下方和半行格子中左边一格的右侧留出缝隙，露出列表的背景色
     */
    public static class GridDivider extends RecyclerView.ItemDecoration {
        private static final int SIZE = 2;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // A cell counts as the left half when it starts at span 0 and spans 1; only such cells
            // get a 2px right gap. Every cell gets a 2px bottom gap.
            boolean leftHalf = params.getSpanIndex() == 0 && params.getSpanSize() == 1;
            outRect.set(0, 0, leftHalf ? SIZE : 0, SIZE);
        }
    }
}

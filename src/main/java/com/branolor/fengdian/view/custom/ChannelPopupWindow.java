/*
 * Pop-up for arranging news channels in two four-column grids, one for the top channels and one
 * for the rest. Both grids are backed directly by the caller's two lists. The edit label switches
 * between edit and finish. In edit mode a tap moves a channel to the end of the other list and
 * flips its top flag, except for channel 1001. Outside edit mode a tap on a top channel reports
 * its id as "typeId". Leaving edit mode through the finish label or closePopup merges both lists,
 * sorts them by TypeCache's order and saves them before the window is dismissed. The finish label
 * also reports "finish".
 */
package com.branolor.fengdian.view.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.item.GetTypesItem;
import com.branolor.fengdian.util.cache.TypeCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 频道列表弹窗：上方置顶频道（即tabs），下方其他频道。
 * 非编辑模式点击置顶频道 → "typeId"；编辑模式点击频道在两个列表间移动（1001 固定置顶），
 * 点"完成"退出编辑、关闭弹窗、经 TypeCache 保存，再回调 "finish"。
 */
public class ChannelPopupWindow extends PopupWindow {
    /**
     * Public so callers can refresh the top grid directly.
     */
    public ChannelAdapter adapter;          //置顶频道的adapter
    private ChannelAdapter otherAdapter;    //其他频道的adapter
    private List<GetTypesItem> topTypes;    //调用方的列表，直接修改，不复制
    /**
     * Also used as given, so moves here change the caller's list.
     */
    private List<GetTypesItem> otherTypes;
    private boolean editMode = false;
    private TextView editText;
    private OnChannelActionListener listener;

    public ChannelPopupWindow(Activity activity, List<GetTypesItem> topTypes, List<GetTypesItem> otherTypes) {
        super(activity);
        this.topTypes = topTypes;
        this.otherTypes = otherTypes;
        View view = activity.getLayoutInflater().inflate(R.layout.popup_channel, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background drawable set so it can be drawn and dismissed by
        // touches outside it.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));

        adapter = new ChannelAdapter(topTypes, true);
        otherAdapter = new ChannelAdapter(otherTypes, false);
        RecyclerView topList = (RecyclerView) view.findViewById(R.id.channel_top_rv);
        topList.setLayoutManager(new GridLayoutManager(activity, 4));
        topList.setAdapter(adapter);
        RecyclerView otherList = (RecyclerView) view.findViewById(R.id.channel_other_rv);
        otherList.setLayoutManager(new GridLayoutManager(activity, 4));
        otherList.setAdapter(otherAdapter);

        editText = (TextView) view.findViewById(R.id.channel_edit_tv);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    editMode = true;
                    editText.setText(R.string.channel_finish);
                } else {
                    // 先退出编辑并保存，NewsFragment 的 "finish" 分支随后读到 isEditMode() 为 false，保留当前选中的频道
                    closePopup();
                    if (listener != null) {
                        // The id is -1 because no single channel is meant; the caller gets the
                        // edited top list.
                        listener.onChannelAction(v, "finish", -1, topTypes);
                    }
                }
            }
        });
    }

    public List<GetTypesItem> getTopTypes() {
        return topTypes;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 关闭弹窗；编辑中关闭时也退出编辑并保存
     */
    public void closePopup() {
        // Saving happens only when closing from edit mode; a plain close just dismisses.
        if (editMode) {
            editMode = false;
            editText.setText(R.string.channel_edit);
            List<GetTypesItem> all = new ArrayList<>(topTypes);
            all.addAll(otherTypes);
            // 按缓存（即服务器）中的顺序保存：顺序不变时 loadChannels 不算更新，取消的置顶重启后也保留
            final List<Integer> order = new ArrayList<>();
            for (GetTypesItem item : TypeCache.getTypes()) {
                order.add(item.getId());
            }
            // Collections.sort is stable and orders by index in the cached order. Ids not in the
            // cache get index -1 and sort first. For example, a cache order of [1001, 3, 7, 5]
            // with top [1001, 5] and other [7, 3] gives [1001, 3, 7, 5].
            Collections.sort(all, new Comparator<GetTypesItem>() {
                @Override
                public int compare(GetTypesItem a, GetTypesItem b) {
                    return order.indexOf(a.getId()) - order.indexOf(b.getId());
                }
            });
            TypeCache.saveTypes(all);
        }
        dismiss();
    }

    /**
     * Both grids are refreshed, because every move changes one list by removing and the other by
     * adding.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    public void setOnChannelActionListener(OnChannelActionListener listener) {
        this.listener = listener;
    }

    public interface OnChannelActionListener {
        void onChannelAction(View view, String status, int channelId, List<GetTypesItem> channels);
    }

    public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list object as topTypes or otherTypes, which lets the click handler remove from
         * its own grid's list.
         */
        private final List<GetTypesItem> items;
        private final boolean top;

        ChannelAdapter(List<GetTypesItem> items, boolean top) {
            this.items = items;
            this.top = top;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            // Padding values are pixels, not dp.
            text.setPadding(0, 24, 0, 24);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GetTypesItem item = items.get(position);
            TextView text = (TextView) holder.itemView;
            text.setText(item.getTitle());
            // 置顶中选中的频道为蓝色
            text.setTextColor(text.getResources().getColor(top && item.isTxtBlue() ? R.color.main_blue : R.color.text_dark));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        if (top && listener != null) {
                            // Outside edit mode only top channels respond; taps on the other grid
                            // are ignored.
                            listener.onChannelAction(v, "typeId", item.getId(), topTypes);
                        }
                    } else if (item.getId() != 1001) {
                        // 编辑模式：在置顶和其他之间移动
                        items.remove(item);
                        // The item is removed from its current list and flagged 0 or 1 before
                        // being appended to the other list, so the flag always matches the list it
                        // sits in.
                        item.setIsTop(top ? 0 : 1);
                        (top ? otherTypes : topTypes).add(item);
                        refreshList();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

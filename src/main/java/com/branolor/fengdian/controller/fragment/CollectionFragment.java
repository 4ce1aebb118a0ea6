/*
 * Shows the signed-in user's saved items in a pull-to-refresh list, with an edit mode for deleting
 * several items at once and an empty-state card when the user is logged out or the list is empty.
 * onCreateView builds the views, then the listeners, then the click subscriptions, and only then
 * calls loadData. By that point the presenter has been created with the adapter and the edit
 * label. The edit label's text is shared state: the click handler toggles it between "编辑" and
 * "取消", and a TextWatcher turns list pulling on or off from that same text. The pull callbacks set
 * the refreshing and loadingMore flags, and finishRefresh reads those flags to decide which
 * indicator to close.
 */
package com.branolor.fengdian.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BaseLazyFragment;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.presenter.CollectionPresenter;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.util.helper.RefreshTipHelper;
import com.branolor.fengdian.view.adapter.main.list.CollectionAdapter;
import com.branolor.fengdian.view.custom.ConfirmDialog;
import com.branolor.fengdian.view.decoration.DividerDecoration;
import com.branolor.fengdian.view.pull.PullRecyclerView;
import com.branolor.fengdian.view.pull.PullToRefreshLayout;

import rx.Subscription;
import rx.functions.Action1;

public class CollectionFragment extends BaseLazyFragment implements PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "CollectionFragment";

    private ViewGroup container;//总布局
    private PullToRefreshLayout refreshLayout;//自定义刷新控件
    private PullRecyclerView recyclerView;//RecyclerView

    private TextView refreshTimeView;//刷新时间
    private String refreshTime;

    //列表无数据时显示的尾布局（无收藏）
    private CardView footerCard;

    private TextView tipView;
    private TextView editView;
    private ImageView deleteIcon;

    /**
     * Holds the label text read at the moment the edit label is clicked; the toggle decides which
     * mode to switch to from this value.
     */
    private String editState;

    /**
     * Starts true, so the first finishRefresh call takes the refresh branch even if no pull came
     * before it: it stores the time and shows the tip.
     */
    private boolean refreshing = true;
    private boolean loadingMore = false;

    private boolean created;
    private LinearLayoutManager layoutManager;
    private CollectionAdapter adapter;
    private CollectionPresenter presenter;
    private ConfirmDialog confirmDialog;

    private Subscription editSubscription, deleteSubscription;
    /**
     * Snapshot of the adapter's selection, taken when the delete icon is clicked. It is kept as a
     * field so that the dialog's confirm button sends the same ids that were checked as non-empty.
     */
    private String selectedIds = "";
    /**
     * Public so it can be set from outside; finishRefresh passes it to RefreshTipHelper as the
     * count shown in the tip.
     */
    public int refreshCount;


    public static CollectionFragment newInstance(String param1, String param2) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        initViews(view);
        initListeners();
        bindClickEvents();
        // Both flags are set before loadData, so its guard passes on this first creation.
        created = true;
        isVisible = true;
        loadData();
        return view;
    }

    @Override
    protected void loadData() {
        // Loads only when the view exists and is visible, and only while the adapter holds no
        // items. This stops a repeat visibility change from refetching a list that is already
        // filled.
        if (created && isVisible) {
            if (adapter.getData()==null || adapter.getData().size()==0) {
                // View.post queues the check on the UI thread, to run after the current layout
                // pass. When the user is logged out, only the empty card is shown and no request
                // is made.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserDataStore.isLogin()) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                            presenter.loadData();
                        }
                    }
                });
            }
        }
    }

    private void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) findView(view,R.id.mRefreshLayout);
        recyclerView = (PullRecyclerView) findView(view,R.id.rv_collection);
        refreshTimeView = (TextView) findView(view,R.id.refresh_time_tv);
        tipView = (TextView) findView(view,R.id.tip);

        editView = (TextView) findView(view,R.id.elec_rv_head_right_tv);
        deleteIcon = (ImageView) findView(view,R.id.delete_icon);
        editView.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.GONE);

        container = (ViewGroup) findView(view,R.id.collection_container);
        footerCard = (CardView) findView(view,R.id.history_record_footer);

        ImageView emptyImage = (ImageView) findView(view,R.id.elec_rv_foot_top_img);
        TextView emptyTitle = (TextView) findView(view,R.id.elec_rv_foot_mid_tv);
        TextView emptyHint = (TextView) findView(view,R.id.elec_rv_foot_bottom_tv);
        emptyImage.setImageResource(R.mipmap.collection_nocontent_normal);
        emptyTitle.setText(R.string.collection_no_record);
        emptyHint.setText(R.string.collection_click_to_collect);

        adapter = new CollectionAdapter(getActivity());//绑定适配器
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // Created last because it receives the adapter and the edit label, and both must already
        // exist.
        presenter = new CollectionPresenter(subscriptions,this,adapter,editView);
    }

    private void initListeners() {

        refreshLayout.setOnRefreshListener(this);

        //提示弹框
        confirmDialog = new ConfirmDialog(getActivity(), R.string.ensureClearCollection, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view, int resId) {
                switch (resId) {
                    case R.string.cancel://取消
                        confirmDialog.dismiss();
                        break;
                    case R.string.ensure://确定
                        presenter.deleteCollections(selectedIds);
                        break;
                }
            }
        });

        //编辑框变化处理
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // "取消" means edit mode is on, so pull-down and pull-up are disabled while items
                // are being selected. Any setText call also fires this watcher, so
                // showEmptyState(false) re-enables pulling when it resets the label.
                switch (s.toString()){
                    case "编辑":
                        recyclerView.setCanPullDown(true);
                        recyclerView.setCanPullUp(true);
                        break;
                    case "取消":
                        recyclerView.setCanPullDown(false);
                        recyclerView.setCanPullUp(false);
                        break;
                }
            }
        });

        //presenter监听
        presenter.setOnDeleteListener(new CollectionPresenter.OnDeleteListener() {
            @Override
            public void onDeleteSuccess() {
                confirmDialog.dismiss();
                // The selected rows are removed locally only after the server reports success. If
                // that leaves the list empty, the empty card replaces it.
                adapter.removeSelected();
                if (adapter.getData()==null || adapter.getData().size()==0) {
                    showEmptyState(true);
                }
                ToastUtils.show(R.mipmap.toast_success_icon,R.string.deleteSuccess);
            }

            @Override
            public void onDeleteFail() {
                confirmDialog.dismiss();
            }
        });

    }

    private void bindClickEvents() {
        editSubscription = com.jakewharton.rxbinding.view.RxView.clicks(editView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // When the network is unavailable, the toggle is skipped entirely, so the
                        // mode and the label stay as they were.
                        if (!OkUtils.checkNetState(MyApplication.getInstance())) {
                            ToastUtils.show(R.mipmap.toast_warn_icon,R.string.please_check_network);
                        } else {
                            editState  = editView.getText().toString();
                            // Any label text other than "编辑" counts as edit mode being on, so a
                            // click returns to normal mode and hides the delete icon.
                            if (editState.equals("编辑")) {
                                editView.setText("取消");
                                deleteIcon.setVisibility(View.VISIBLE);
                                adapter.setEditMode(true);
                            }else {
                                editView.setText("编辑");
                                deleteIcon.setVisibility(View.GONE);
                                adapter.setEditMode(false);
                            }
                        }
                    }
                });
        deleteSubscription = com.jakewharton.rxbinding.view.RxView.clicks(deleteIcon)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        selectedIds = adapter.getSelectedIds();
                        // A null or empty selection shows a warning instead of opening the dialog,
                        // so deleteCollections is never called with no ids.
                        if (selectedIds==null || selectedIds.length()==0) {
                            ToastUtils.show(R.mipmap.toast_warn_icon,R.string.pleaseChoose);
                        } else {
                            confirmDialog.show();
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("collection-----", "onResume==>其他界面回到MainActivity.");
        // Unlike loadData, this path asks the presenter to load on every resume while logged in,
        // even when the list already holds items. The showEmptyState(false) call also resets the
        // label to "编辑".
        if (!UserDataStore.isLogin()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
            presenter.loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    /**
     * 显示/隐藏空布局
     */
    public void showEmptyState(boolean isShow) {
        // Empty state hides the list container and both header controls and shows the card. The
        // other branch reveals the edit label but keeps the delete icon hidden until edit mode is
        // entered.
        if (isShow) {
            container.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            footerCard.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            editView.setText("编辑");
            footerCard.setVisibility(View.GONE);
        }
    }




    @Override
    public void onDestroy() {
        // These two click subscriptions are kept in their own fields rather than in the shared
        // subscriptions given to the presenter, so they are released here before the base class is
        // destroyed.
        if (editSubscription!=null && !editSubscription.isUnsubscribed()) {
            editSubscription.unsubscribe();
        }
        if (deleteSubscription!=null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    private void updateRefreshTime(String refreshLabel) {
        // The label shows the time the last pull stored. Current time is used when nothing is
        // stored yet.
        refreshTime = (String) PrefsCache.get("refreshTime", "CollectionFragment", String.valueOf(System.currentTimeMillis()));
        refreshTimeView.setText(refreshLabel + ToastUtils.formatTime(refreshTime));
    }

    //下拉刷新监听
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Set before the presenter starts, so that finishRefresh closes the refresh header and
        // records the time.
        refreshing = true;
        String refreshTimeStr = "最后更新: ";
        updateRefreshTime(refreshTimeStr);
        presenter.refresh();
    }

    //上拉加载监听
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Lets finishRefresh close the load-more footer when the presenter finishes.
        loadingMore = true;
        presenter.loadMore();
    }

    /**
     * Runs when presenter work ends. Only the refresh path stores the time and shows the tip, with
     * refreshCount chosen by whoever set it. Both flags are then cleared, so another call does
     * nothing until a new pull sets one.
     */
    public void finishRefresh() {
        if (refreshing) {
            refreshLayout.refreshFinish(0);
            // The time stored here is what updateRefreshTime shows on the next pull. For example,
            // a refresh that finishes at time T makes the following pull's label read T until that
            // pull also finishes.
            String currentTime = String.valueOf(System.currentTimeMillis());
            //保存当前刷新的时间
            PrefsCache.put("refreshTime", "CollectionFragment", currentTime);
            refreshTimeView.setText("最后更新: "+ToastUtils.formatTime(currentTime));

            //显示刷新提示
            RefreshTipHelper.showTip(tipView, refreshCount, TAG);
        }

        if (loadingMore) {
            refreshLayout.loadMoreFinish(0);
        }

        refreshing = false;
        loadingMore = false;
    }


}

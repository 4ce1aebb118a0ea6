/*
 * Shows the news list for a single fixed category, with pull-to-refresh and load-more. On a
 * load-more, it first tries to serve the next page from locally cached news and falls back to the
 * presenter's network load. The presenter is given this fragment both as its host and as its
 * Listener, and it shares its minId cursor, which the cache path advances directly. Tapping a news
 * item marks it read in the adapter and the cache, then opens the detail screen. finishRefresh
 * closes whichever indicator the refreshing and loadingMore flags say is open.
 */
package com.branolor.fengdian.controller.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BaseLazyFragment;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.presenter.FocusPresenter;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.NewsCache;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.util.helper.RefreshTipHelper;
import com.branolor.fengdian.view.adapter.main.list.NewsAdapter;
import com.branolor.fengdian.view.decoration.DividerDecoration;
import com.branolor.fengdian.view.pull.PullRecyclerView;
import com.branolor.fengdian.view.pull.PullToRefreshLayout;

import java.util.List;

// 新闻页面fragment
public class FocusFragment extends BaseLazyFragment implements FocusPresenter.Listener, PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "FocusFragment";

    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";
    /**
     * One value serves as the adapter's type, the cache category, the suffix of the preferences
     * key for the refresh time, and the category string sent to the detail screen.
     */
    private static final int CATEGORY_TYPE = 6;

    private boolean created=false;

    private String mParam1;
    private String mParam2;

    private PullToRefreshLayout refreshLayout;//自定义刷新控件
    private PullRecyclerView recyclerView;//RecyclerView

    private TextView refreshTimeView;//刷新时间
    private String refreshTime;

    private TextView tipView;

    public NewsAdapter adapter;//adapter
    public List<ItemsBean> items;
    private FocusPresenter presenter;


    /**
     * Starts true, so the first finishRefresh takes the refresh branch even without a pull.
     */
    private boolean refreshing = true;
    private boolean loadingMore = false;
    public int refreshCount;

    public static FocusFragment newInstance(String param1, String param2) {
        FocusFragment fragment = new FocusFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(PARAM1_KEY);
            mParam2 = getArguments().getString(PARAM2_KEY);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        initViews(view);
        initListeners();
        setRefreshListener();
        // Both flags are set before loadData so that its guard passes on the first creation.
        created=true;
        isVisible=true;
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void loadData() {

        AppLog.log(TAG,"userid--->"+ UserDataStore.getUserId());
        if (created&&isVisible) {
            // Only a null data list triggers a load; an empty but non-null list does not. The load
            // is posted so that it runs on the UI thread after layout.
            if (adapter.getData() == null) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadData();
                    }
                });
            }
        }
    }


    /*
    * 初始化所有视图
    * */
    private void initViews(View view) {
        TextView textTitle=(TextView) findView(view,R.id.elec_rv_head_mid_tv);
        TextView rightTv=(TextView) findView(view,R.id.elec_rv_head_right_tv);
        textTitle.setText(R.string.together_wind_power);
        rightTv.setVisibility(View.GONE);

        refreshLayout = (PullToRefreshLayout) findView(view,R.id.mRefreshLayout);
        recyclerView = (PullRecyclerView) findView(view,R.id.elec_fragment_focus_recycler_view);
        refreshTimeView = (TextView) findView(view,R.id.refresh_time_tv);
        tipView = (TextView) findView(view,R.id.tip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        adapter = new NewsAdapter(getActivity(),CATEGORY_TYPE);
        recyclerView.setAdapter(adapter);

        // The fragment is passed twice, once as the host and once as the FocusPresenter.Listener.
        presenter = new FocusPresenter(subscriptions, this, adapter,this,CATEGORY_TYPE);
    }

    /*
    * 初始化所有事件
    * */
    private void initListeners(){

        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, String tag, int newsId) {
                // Only this tag is handled; clicks with any other tag do nothing. The read state
                // is saved under this category before the detail screen is opened with 0, the
                // category and the news id.
                switch (tag) {
                    case "news/GetNewsBySite":
                        adapter.setItemRead(position) ;
                        NewsCache.saveReadNews(newsId,CATEGORY_TYPE);
                        NewsDetailActivity.start(getActivity(),0,String.valueOf(CATEGORY_TYPE),String.valueOf(newsId));
                        break;
                }
            }
        });
    }



    //刷新组件的监听设置
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    private void updateRefreshTime(String logMessage, String refreshLabel) {
        //页面刷新时获取本地保存的时间
        refreshTime = (String)PrefsCache.get("refreshTime", "FocusFragment"+CATEGORY_TYPE, String.valueOf(System.currentTimeMillis()));
        AppLog.log(TAG, logMessage);
        refreshTimeView.setText(refreshLabel + ToastUtils.formatTime(refreshTime));
    }

    //下拉刷新监听
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshing = true;
        String refreshTimeStr = "最后更新: ";
        // The message string is built before updateRefreshTime reassigns refreshTime, so it logs
        // the previous value, which is null on the first pull.
        updateRefreshTime("TAG-->FocusFragment"+CATEGORY_TYPE+"onRefresh--->mSaveTime--->" + refreshTime,refreshTimeStr);
        presenter.refresh();

    }

    //上拉加载监听
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadingMore = true;

        // Nothing is loaded while the adapter has no data.
        if (adapter.getData() != null) {
            int maxId = NewsCache.getMaxId(CATEGORY_TYPE);
            int minId = NewsCache.getMinId(CATEGORY_TYPE);
            // When the presenter's cursor (its minId) lies in (minId, maxId] of the cache, the next page may be in the local cache.
            // Example: min 100, max 200 and cursor 150 try the cache first, while cursor 100 goes
            // to the network.
            if (presenter.minId <= maxId && presenter.minId > minId) {
                List<ItemsBean> items = NewsCache.getCachedNews(CATEGORY_TYPE,adapter.getData());
                if (!items.isEmpty()) {
                    adapter.addItemsToBottom(items);
                    // Moves the presenter's cursor to the tid of the last cached item added, so
                    // the next load-more continues below it. finishRefresh is called directly
                    // because no presenter work was started.
                    presenter.minId = items.get(items.size() - 1).getTid();
                    finishRefresh();
                } else {
                    // The cache returned nothing for this range, so the page is fetched from the
                    // network.
                    presenter.loadMore();
                }
            } else {
                presenter.loadMore();
            }
        }

    }

    /**
     * 结束刷新 重置界面
     */
    public void finishRefresh() {
        if (refreshing) {
            refreshLayout.refreshFinish(0);
            String currentTime = String.valueOf(System.currentTimeMillis());
            //保存当前刷新的时间
            PrefsCache.put("refreshTime", "FocusFragment"+CATEGORY_TYPE, currentTime);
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

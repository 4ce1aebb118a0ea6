/*
 * One channel's news list inside the news page. newInstance parses the channel id from a string,
 * and the view is a RecyclerView built in code with an adapter for that channel. lazyLoad runs
 * when BaseFragment reports visibility, or from onCreateView if the fragment is already visible.
 * It fetches the first page on the io scheduler and fills the adapter on the main thread. A tap
 * marks the row read in the adapter and in NewsCache, then opens the detail screen.
 */
package com.branolor.fengdian.controller.fragment.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branolor.fengdian.base.BaseFragment;
import com.branolor.fengdian.base.BaseSubscriber;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.model.bean.base.Pager;
import com.branolor.fengdian.model.bean.vp.GetNewsListVP;
import com.branolor.fengdian.util.data.NewsCache;
import com.branolor.fengdian.view.adapter.main.list.NewsAdapter;
import com.branolor.fengdian.view.decoration.DividerDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新闻页 ViewPager 中一个频道的新闻列表：可见时加载该频道的第一页，点击打开详情并标为已读
 */
public class NewsListFragment extends BaseFragment {

    /**
     * Channel id, used for the request, the adapter, the read cache and the detail screen.
     */
    private int type;
    public NewsAdapter adapter;
    public RecyclerView listView;

    public static NewsListFragment newInstance(String type, String title) {
        NewsListFragment fragment = new NewsListFragment();
        // type must be a decimal string, because Integer.parseInt throws on anything else; the
        // title is accepted but not stored.
        fragment.setType(Integer.parseInt(type), title);
        return fragment;
    }

    public void setType(int type, String title) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new DividerDecoration(getActivity()));
        adapter = new NewsAdapter(getActivity(), type);
        adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, String tag, int newsId) {
                adapter.setItemRead(position);
                NewsCache.saveReadNews(newsId, type);
                NewsDetailActivity.start(getActivity(), 0, String.valueOf(type), String.valueOf(newsId));
            }
        });
        listView.setAdapter(adapter);
        // Visibility can arrive before the view exists, when lazyLoad returned early because
        // adapter was null, so the load is tried again here.
        if (isVisible) {
            lazyLoad();
        }
        return listView;
    }

    // 可见且还没加载过时，从服务器加载第一页
    @Override
    protected void lazyLoad() {
        // Returns early before onCreateView has built the adapter and whenever the adapter already
        // holds data, so a request is sent only when visible with no data.
        if (adapter == null || adapter.getData() != null) {
            return;
        }
        GetNewsListVP params = new GetNewsListVP();
        params.setChannelid(type);
        params.setPageSize(15);
        // Asks for 15 items of this channel with isUp 2; maxid and minid keep whatever
        // GetNewsListVP holds by default.
        params.setIsUp(2);
        subscriptions.add(ElecApiClient.getElecNews()
                .onElecGetNewsListResult(ElecApiClient.buildElecGetNewsListUrl(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GsonObjectResult<Pager<ItemsBean>>>() {
                    @Override
                    public void onNext(GsonObjectResult<Pager<ItemsBean>> result) {
                        // A missing or non-200 status leaves the list untouched and shows nothing.
                        if (result.getStatus() != null && result.getStatus().getCode() == 200) {
                            adapter.setItems(result.getData().getItems());
                        }
                    }
                }));
    }
}

/*
 * Screen listing browsing history page by page. onCreate requests page 1, a scroll listener
 * requests the next page once the list cannot scroll further down, and the clear button asks the
 * presenter to delete. The presenter receives this activity, the adapter and the subscription set,
 * and the public methods below are the points it can call back into.
 */
package com.branolor.fengdian.controller.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branolor.fengdian.R;
import com.branolor.fengdian.presenter.HistoryPresenter;
import com.branolor.fengdian.view.adapter.list.mine.HistoryAdapter;

import rx.subscriptions.CompositeSubscription;

/**
 * 浏览历史：打开时加载第一页，上拉到底加载下一页，可清空
 */
public class HistoryActivity extends Activity {
    /**
     * Shared with the presenter and unsubscribed in onDestroy, which cancels any request still
     * running.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private HistoryAdapter adapter;
    private HistoryPresenter presenter;
    private View emptyView;
    /**
     * Last requested page; it is incremented before each load-more request, so the first scroll
     * trigger after page 1 asks for page 2.
     */
    private int page = 1;
    /**
     * Prevents duplicate page requests: it is set before each request and cleared only by
     * finishLoading, so scroll events are ignored until then.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        emptyView = findViewById(R.id.history_empty);
        RecyclerView listView = (RecyclerView) findViewById(R.id.history_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        presenter = new HistoryPresenter(this, adapter, subscriptions);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 向上拉到底时加载下一页
                if (dy > 0 && !loading && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    presenter.loadHistory(++page);
                }
            }
        });
        findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deleteSelected("");
            }
        });
        loading = true;
        presenter.loadHistory(page);
    }

    public void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void finishLoading() {
        loading = false;
    }

    public void onDeleteSuccess() {
        adapter.setItems(null);
        setEmptyViewVisible(true);
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}

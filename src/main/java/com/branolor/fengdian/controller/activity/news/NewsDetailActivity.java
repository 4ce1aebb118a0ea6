/*
 * Detail screen for one news item, identified by a numeric id passed as a string extra. onCreate
 * wires the views and builds a detail presenter and a follows presenter over one shared
 * subscription set. It then shows a progress dialog and starts presenter.loadData. Pull-down is
 * disabled, and pull-up loads more comments until the presenter reports none left. Returning to
 * the screen rechecks the collection state and reloads the ad. Follow state lives in one flag that
 * the follow button reads and the follows callbacks set.
 */
package com.branolor.fengdian.controller.activity.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.item.NewsDetailItem;
import com.branolor.fengdian.presenter.FollowsPresenter;
import com.branolor.fengdian.presenter.NewsDetailPresenter;
import com.branolor.fengdian.view.adapter.news.detail.NewsDetailAdapter;
import com.branolor.fengdian.view.pull.PullRecyclerView;
import com.branolor.fengdian.view.pull.PullToRefreshLayout;

import rx.subscriptions.CompositeSubscription;

/**
 * 新闻详情页：正文、广告和评论，上拉加载评论，发表评论，收藏，关注作者
 */
public class NewsDetailActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * onCreate reads only the news id extra; the flag and type extras are only written by start.
     */
    private static final String FLAG_KEY = "flag";
    private static final String TYPE_KEY = "type";
    private static final String NEWS_ID_KEY = "newsId";

    /**
     * Assigned in onCreate before loading starts, so it is non-null by the time onDestroy
     * dismisses it.
     */
    public Dialog loadingDialog;
    public ImageView collectIcon;
    public TextView commentCountText;
    public NewsDetailItem newsDetail;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private NewsDetailPresenter presenter;
    private FollowsPresenter followsPresenter;
    private PullToRefreshLayout refreshLayout;
    private TextView titleText, infoText, followButton;
    private EditText commentEdit;
    /**
     * Whether the current user follows the author. It is set from the loaded detail and by each
     * follow result, and it decides which request the follow button sends.
     */
    private boolean following;

    /**
     * newsId must be a decimal string, because onCreate parses it with Long.parseLong; a null or
     * non-numeric id throws there and the screen fails to open.
     */
    public static void start(Activity activity, int flag, String type, String newsId) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra(FLAG_KEY, flag);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(NEWS_ID_KEY, newsId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        titleText = (TextView) findViewById(R.id.detail_title);
        infoText = (TextView) findViewById(R.id.detail_info);
        followButton = (TextView) findViewById(R.id.detail_follow);
        commentEdit = (EditText) findViewById(R.id.detail_comment_edit);
        commentCountText = (TextView) findViewById(R.id.detail_comment_count);
        collectIcon = (ImageView) findViewById(R.id.detail_collect);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.detail_refresh);
        PullRecyclerView listView = (PullRecyclerView) findViewById(R.id.detail_list);

        NewsDetailAdapter adapter = new NewsDetailAdapter();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // 详情页只有上拉加载评论
        listView.setCanPullDown(false);
        refreshLayout.setOnRefreshListener(this);

        presenter = new NewsDetailPresenter(this, subscriptions, adapter, Long.parseLong(getIntent().getStringExtra(NEWS_ID_KEY)));
        followsPresenter = new FollowsPresenter(subscriptions, this);
        // Each callback sets the flag according to which request completed; the result's data is
        // not read.
        followsPresenter.setAddCallback(new FollowsPresenter.AddCallback() {
            @Override
            public void onResult(GsonObjectResult<Boolean> result) {
                setFollowing(true);
            }
        });
        followsPresenter.setDelCallback(new FollowsPresenter.DelCallback() {
            @Override
            public void onResult(GsonObjectResult<Boolean> result) {
                setFollowing(false);
            }
        });
        initListeners();

        // The dialog is shown before loadData so progress is visible from the first request.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.detail_loading));
        dialog.show();
        loadingDialog = dialog;
        presenter.loadData();
    }

    private void initListeners() {
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.detail_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addComment(commentCountText, commentEdit.getText().toString());
            }
        });
        // 图标的 tag 记录收藏状态
        collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag holds the collected state. The string already_collection means
                // collected, so a tap cancels; any other tag, or none, means a tap collects.
                if ("already_collection".equals(collectIcon.getTag())) {
                    presenter.cancelCollect();
                } else {
                    presenter.collect();
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (following) {
                    // Both requests use the author id held by the detail presenter.
                    followsPresenter.delFollow(presenter.userId);
                } else {
                    followsPresenter.addFollow(presenter.userId);
                }
            }
        });
    }

    public void showNewsDetail(NewsDetailItem detail) {
        titleText.setText(detail.getTitle());
        // A detail with no author shows an empty name; e.g. source S and date D give "S  D  " with
        // a trailing separator, and the follow button is hidden.
        String author = detail.getUserBean() == null ? "" : detail.getUserBean().getNickName();
        infoText.setText(detail.getSource() + "  " + detail.getIndate() + "  " + author);
        // 没有作者时不能关注
        followButton.setVisibility(detail.getUserBean() == null ? View.GONE : View.VISIBLE);
        setFollowing(detail.isFollows());
    }

    private void setFollowing(boolean following) {
        this.following = following;
        followButton.setText(following ? R.string.detail_followed : R.string.detail_follow);
    }

    /** 结束上拉加载 */
    public void finishLoading() {
        refreshLayout.loadMoreFinish(0);
    }

    //下拉已关闭
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    //上拉加载下一页评论，空页之后不再加载
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // When the presenter reports no more comments, the pull-up is closed at once and no
        // request is sent.
        if (presenter.hasMoreComments()) {
            presenter.loadComments();
        } else {
            finishLoading();
        }
    }

    //从登录页等返回时刷新收藏状态和广告
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the collection state and the ad are refreshed; the detail and its comments are not
        // reloaded.
        presenter.checkCollection();
        presenter.loadNewsAds();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops pending requests from reaching views of a finished activity,
        // and the dialog is dismissed before the window goes away.
        subscriptions.unsubscribe();
        loadingDialog.dismiss();
        super.onDestroy();
    }
}

/*
 * Drives a news detail screen from a news id. One combined request fills the activity and adapter,
 * and later calls page the comments, post a comment and change the collection state. Each request
 * is built by ElecApiClient, runs on an io thread and is delivered on the main thread only while
 * the activity is still live; its Subscription is then added to the shared CompositeSubscription.
 * The field maxCommentId is the comment cursor shared by loadData, loadComments and addComment,
 * and hasMoreComments records when paging has run out. Results are stored in fields first and then
 * pushed into views, so newsDetail, commentCount and userId hold nothing until loadData has
 * succeeded.
 */
package com.branolor.fengdian.presenter;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.base.BaseSubscriber;
import com.branolor.fengdian.controller.activity.mine.LoginActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.CommentBean;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.NewsListItem;
import com.branolor.fengdian.model.bean.base.Pager;
import com.branolor.fengdian.model.bean.item.DetailContentModel;
import com.branolor.fengdian.model.bean.item.NewsDetailItem;
import com.branolor.fengdian.model.bean.postvp.IdsVP;
import com.branolor.fengdian.model.bean.postvp.LongIntStringVP;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.utils.DetailContentParser;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.view.adapter.news.detail.NewsDetailAdapter;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the news detail screen. It loads the article, its ad, the first comment page and
 * the collection state in one step. It then handles comment paging, posting a comment, and
 * collecting or uncollecting. Results are written back to the activity's views and to the adapter.
 */
public class NewsDetailPresenter extends BasePresenter {
    private static final String TAG = "NewsDetailPresenter";
    /**
     * Gets the detail, ad and first comment list on first load, then appended pages, posted
     * comments and ad updates.
     */
    private NewsDetailAdapter adapter;
    /**
     * Its views are written directly from main-thread callbacks, each of which first checks that
     * the activity is still live.
     */
    private NewsDetailActivity activity;
    /**
     * Every request's Subscription is added here, so unsubscribing this composite cancels all
     * pending calls made by this presenter.
     */
    private CompositeSubscription subscriptions;
    /**
     * Id of the article that every request uses; when it is 0, loadData sends nothing.
     */
    private long newsId;
    /**
     * Assigned by handleFirstLoad after a 200 detail response and null before that; it also
     * carries the parsed content list.
     */
    public NewsDetailItem newsDetail;
    /**
     * First comment page from loadData; it stays null when that response or its page is null, and
     * the adapter then gets an empty list.
     */
    private Pager<CommentBean> commentPage;
    /**
     * Raw detail response kept by the zip function so that handleFirstLoad can check it later on
     * the main thread.
     */
    private GsonObjectResult<NewsDetailItem> detailResult;
    private NewsListItem newsAd;
    /**
     * Boxed so a missing value can stay null; the first-load code treats null the same as false
     * through Boolean.TRUE.equals.
     */
    private Boolean collected;
    /** 是否有更多新闻评论 */
    private boolean hasMoreComments = true;
    /** 当前最新新闻评论ID */
    private long maxCommentId = 0;
    /**
     * Both are set on the first successful load: commentCount from the detail, and userId from its
     * user, or 0 when there is none.
     */
    public int commentCount, userId;
    /**
     * Follow state copied from the detail on the first successful load.
     */
    private boolean following;

    /**
     * Only stores its collaborators; nothing is requested until loadData is called.
     */
    public NewsDetailPresenter(NewsDetailActivity activity, CompositeSubscription subscriptions, NewsDetailAdapter adapter, long newsId) {
        this.activity = activity;
        this.subscriptions = subscriptions;
        this.adapter = adapter;
        this.newsId = newsId;
    }

    @Override
    public void loadData() {
        // A zero id skips the whole load and leaves the loading views as they are.
        if( newsId != 0 ){
            // Without a network the loading views are closed and a warning is shown before any
            // request is built.
            if(!OkUtils.checkNetState(MyApplication.getInstance())){
                activity.finishLoading();
                activity.loadingDialog.dismiss();
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
                return;
            }
            // Resetting the cursor makes the comment request below ask for the first page, so a
            // reload starts paging over.
            maxCommentId = 0;
            // 获取新闻详情数据
            HashMap<String, String> detailParams = ElecApiClient.buildElecGetNewsDetailUrl(newsId);
            Observable<GsonObjectResult<NewsDetailItem>> callServerDetail = ElecApiClient.getElecNews().onElecGetNewsDetailResult(detailParams);

            //获取新闻广告
            HashMap<String, String> params = ElecApiClient.buildElecNewsDetailAdUrl(newsId);
            Observable<GsonObjectResult<NewsListItem>> callServerDetailAd = ElecApiClient.getElecAd().onElecNewsDetailAdResult(params);

            // 获取评论列表
            HashMap<String, String> commentParams = ElecApiClient.buildElecGetArticleCommentUrl(newsId, maxCommentId);
            Observable<GsonObjectResult<Pager<CommentBean>>> callServerComments = ElecApiClient.getElecComments().onElecGetArticleCommentResult(commentParams);

            //获取是否收藏
            HashMap<String,String> collect = ElecApiClient.buildElecExistCollectionUrl(newsId);
            Observable<GsonObjectResult<Boolean>> callServerCollected = ElecApiClient.getElecCollection().onElecExistCollectionResult(collect);

            // zip waits for all four responses and combines them once; if any source fails,
            // onError runs instead and none of the results is stored.
            Subscription subscription = Observable.zip(callServerDetail, callServerDetailAd,callServerComments,callServerCollected, new Func4<GsonObjectResult<NewsDetailItem>,GsonObjectResult<NewsListItem>,GsonObjectResult<Pager<CommentBean>>,GsonObjectResult<Boolean>, Object>() {
                @Override
                public Object call(GsonObjectResult<NewsDetailItem> newsDetailItemGsonObjectResult, GsonObjectResult<NewsListItem> newsListItemGsonObjectResult,GsonObjectResult<Pager<CommentBean>> pagerGsonObjectResult,GsonObjectResult<Boolean> booleanGsonObjectResult) {
                    // 校验涉及UI代码，所以放到下面执行
                    NewsDetailPresenter.this.detailResult = newsDetailItemGsonObjectResult;
                    NewsDetailPresenter.this.newsAd = newsListItemGsonObjectResult.getData();
                    if(pagerGsonObjectResult != null && pagerGsonObjectResult.getData() != null){
                        // An empty first page turns hasMoreComments off. The cursor then becomes
                        // the larger of the page's maxid and the current value, for example 0 and
                        // 57 give 57.
                        if(pagerGsonObjectResult.getData().getItems().size() == 0){
                            hasMoreComments = false;
                        }
                        // 记录最新的评论Id
                        maxCommentId = (pagerGsonObjectResult.getData().getMaxid() > maxCommentId) ? pagerGsonObjectResult.getData().getMaxid() : maxCommentId;
                        // When the response or its page is null, commentPage keeps its earlier
                        // value and the cursor stays at 0.
                        commentPage = pagerGsonObjectResult.getData();
                    }
                    // May be null; onNext treats null like false.
                    collected = booleanGsonObjectResult.getData();
                    // The returned string carries no data: the results travel through the fields
                    // above, and onNext only logs it.
                    return "Mint";
                }
            }).filter(new Func1<Object, Boolean>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public Boolean call(Object o) {
                    // Emissions for a finished activity are dropped here, so onNext never touches
                    // its views.
                    return OkUtils.isActivityLive(activity);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Object>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();

                }
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the loading views close and the collect icon shows the
                    // uncollected image.
                    activity.loadingDialog.dismiss();
                    activity.finishLoading();
                    activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                }

                @Override
                public void onNext(Object items) {
                    super.onNext(items);
                    // handleFirstLoad must run first because it assigns newsDetail, which the code
                    // below reads. When it reports a problem, only the loading views are closed.
                    if (!handleFirstLoad()) {
                        AppLog.log(TAG,"onNext===>"+items);
                        // 更新视图
                        adapter.setData(newsDetail, newsAd, commentPage == null ? new ArrayList<CommentBean>() : commentPage.getItems());
                        AppLog.log(TAG,"mItem--->"+newsDetail.toString());
                        // commentCount comes from the detail's own count, not from the size of the
                        // first page.
                        commentCount = newsDetail.getComment();
                        // The count text is written even when the badge is hidden, so it always
                        // holds a number such as 0; addComment parses its countView text as an
                        // integer.
                        if (commentCount == 0) {
                            activity.commentCountText.setVisibility(View.GONE);
                        } else {
                            activity.commentCountText.setVisibility(View.VISIBLE);
                        }
                        activity.commentCountText.setText(String.valueOf(commentCount));
                        // 关注状态
                        if (newsDetail.getUserBean() != null) {
                            // userId falls back to 0 when the detail carries no user.
                            userId = newsDetail.getUserBean().getId();
                        } else {
                            userId =0;
                        }
                        following = newsDetail.isFollows();
                        // The loading views are closed only after the detail has been shown and
                        // the adapter filled.
                        activity.loadingDialog.dismiss();
                        activity.finishLoading();
                        // Only the collected branch sets the tag; the other branch changes just
                        // the image and leaves any earlier tag in place.
                        if (Boolean.TRUE.equals(collected)) {      //设置收藏状态
                            activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect_true);
                            activity.collectIcon.setTag("already_collection");
                        } else {
                            activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                        }
                    } else {
                        // A failed check closes the loading views but leaves the adapter and
                        // counters untouched.
                        activity.loadingDialog.dismiss();
                        activity.finishLoading();
                    }
                }
            });
            subscriptions.add(subscription);
        }
    }

    /**
     * 处理页面第一加载的数据
     *
     * @return 出现异常则返回true
     */
    private boolean handleFirstLoad() {
        // Runs on the main thread inside onNext, because a failure shows a toast and a success
        // updates the activity.
        AppLog.log(TAG, "initDataForFirstLoad--->start---->");
        // A missing response or status is a silent failure with no toast.
        if (detailResult == null || detailResult.getStatus() == null) {
            return true;
        }
        // Any status code other than 200 shows the server's message and counts as a failure.
        if (detailResult.getStatus().getCode() != 200) {
            ToastUtils.show(R.mipmap.toast_fail_icon, detailResult.getStatus().getMessage());
            return true;
        }
        AppLog.log(TAG, "initDataForFirstLoad--->end---->");
        // From here on newsDetail is set, so onNext may read it.
        newsDetail = detailResult.getData();
        AppLog.log(TAG,"jsonProto--------->"+detailResult.toJson(NewsDetailItem.class));
        LogUtils.complete("jsonProto", detailResult.getData().getContent(), 150);
        // The raw content and its image list are parsed into display blocks and attached to the
        // detail before it is shown.
        List<DetailContentModel> contents = DetailContentParser.parse(detailResult.getData().getContent(),detailResult.getData().getImgs());

        newsDetail.setContents(contents);
        // The activity gets the same object as the presenter, so later changes to it are seen by
        // both.
        activity.newsDetail = newsDetail;
        activity.showNewsDetail(newsDetail);
        return false;
    }


    /** 空页之后为 false，详情页据此停止上拉加载 */
    public boolean hasMoreComments() {
        // Starts true and is only ever set to false, by an empty page in loadData or loadComments;
        // nothing in this class sets it back.
        return hasMoreComments;
    }

    /**加载新闻评论*/
    public void loadComments(){
        // The request carries the current cursor, so each call continues from the newest comment
        // id seen so far.
        HashMap<String, String> commentParams = ElecApiClient.buildElecGetArticleCommentUrl(newsId, maxCommentId);

        Subscription s = ElecApiClient.getElecComments()
                .onElecGetArticleCommentResult(commentParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<GsonObjectResult<Pager<CommentBean>>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonObjectResult<Pager<CommentBean>> result) {
                        // Here the filter follows observeOn, so the activity check runs on the
                        // main thread.
                        return OkUtils.isActivityLive(activity);
                    }
                }).subscribe(new Action1<GsonObjectResult<Pager<CommentBean>>>() {
                    @Override
                    public void call(final GsonObjectResult<Pager<CommentBean>> result) {
                        // Only a page with at least one item is appended; a null response, page or
                        // list, or an empty list, ends paging.
                        if (result != null && result.getData() != null && result.getData().getItems() != null && result.getData().getItems().size() != 0) {
                            // 将新加载的评论添加到评论列表
                            adapter.addComments(result.getData());
                            // 记录最新的评论Id
                            maxCommentId = (result.getData().getMaxid() > maxCommentId) ? result.getData().getMaxid() : maxCommentId;
                            // The loading indicator is closed on every outcome: a page, an empty
                            // result or an error.
                            activity.finishLoading();

                        }else{
                            activity.finishLoading();
                            // Once this is false, hasMoreComments() reports that no further page
                            // should be requested.
                            hasMoreComments = false;

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.i(TAG, "getArticleComment-->" + throwable.getMessage());
                        // The raw exception message is shown to the user as the toast text.
                        ToastUtils.show(R.mipmap.toast_warn_icon, throwable.getMessage());
                        activity.finishLoading();
                    }
                });
        subscriptions.add(s);
    }

    /**
     * 添加评论
     *  @param countView   需要改变评论数量的控件
     * @param commentText 评论内容
     */
    public void addComment(final TextView countView, final String commentText) {
        // The request carries the article id, the fixed value 1001 and the comment text.
        LongIntStringVP longIntStringVP = ElecApiClient.buildElecAddCommentUrl(newsId, 1001, commentText);

        Subscription s = ElecApiClient.getElecComments()
                .onElecAddCommentResult(longIntStringVP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<GsonObjectResult<CommentBean>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonObjectResult<CommentBean> result) {
                        return OkUtils.isActivityLive(activity);
                    }
                }).subscribe(new Action1<GsonObjectResult<CommentBean>>() {
                    @Override
                    public void call(final GsonObjectResult<CommentBean> result) {
                        // A response missing its status, or a 200 without data, is dropped with no
                        // message.
                        if (result != null && result.getStatus() != null ) {

                            // A non-200 status shows the server's message and leaves the list and
                            // the count unchanged.
                            if( result.getStatus().getCode() != 200 ){
                                ToastUtils.show(R.mipmap.toast_warn_icon,result.getStatus().getMessage());
                            }else if (result.getData() != null) {
                                CommentBean item = result.getData();
                                // A new comment can move the cursor forward: a current value of 57
                                // and a new id of 60 give 60.
                                maxCommentId = (item.getId() > maxCommentId) ? item.getId() : maxCommentId;
                                countView.setVisibility(View.VISIBLE);
                                // The view's text must hold a plain integer, since
                                // Integer.parseInt throws NumberFormatException otherwise; "4"
                                // becomes "5". This local shadows the field, which keeps its
                                // first-load value.
                                int commentCount = Integer.parseInt(countView.getText().toString());
                                countView.setText(String.valueOf(commentCount + 1));

                                // The posted comment reaches the adapter only after the count has
                                // been updated.
                                adapter.addComment(result.getData());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors show the exception message and change no other state.
                        ToastUtils.show(R.mipmap.toast_warn_icon,throwable.getMessage());
                    }
                });
        subscriptions.add(s);
    }

    /**
     * 加载新闻广告
     */
    public void loadNewsAds(){
        // Requests only the ad, separately from the combined first load.
        HashMap<String, String> params = ElecApiClient.buildElecNewsDetailAdUrl(newsId);
        Subscription s = ElecApiClient.getElecAd().onElecNewsDetailAdResult(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<GsonObjectResult<NewsListItem>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonObjectResult<NewsListItem> result) {
                        return OkUtils.isActivityLive(activity);
                    }
                }).subscribe(new Action1<GsonObjectResult<NewsListItem>>() {
                    @Override
                    public void call(GsonObjectResult<NewsListItem> result) {

                        LogUtils.i(TAG, "getNewsAds-->" + result.toJson(NewsListItem.class));
                        // A response without data keeps the current ad; otherwise the field and
                        // the adapter are both replaced.
                        if(result.getData() != null){
                            newsAd = result.getData();
                            adapter.setAd(newsAd);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure shows the slow-network toast rather than the exception text.
                        ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                        LogUtils.i(TAG, "getNewsAds-->" + throwable.getMessage());
                    }
                }, new Action0() {
                    // Nothing happens on completion.
                    @Override
                    public void call() {
                    }
                });
        subscriptions.add(s);

    }

    /**
     * 收藏
     */
    public void collect() {
        // Without a login the login screen opens with an empty bundle and no request is sent.
        if (!UserDataStore.isLogin()) {
            LoginActivity.start(activity, new Bundle());
        }else {
            // Offline, the request is skipped and the loading dialog is closed.
            if(!OkUtils.checkNetState(MyApplication.getInstance())){
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
                activity.loadingDialog.dismiss();
                return;
            }
            HashMap<String, String> params = ElecApiClient.buildElecAddCollectionUrl(newsId);
            Subscription s = ElecApiClient.getElecCollection().onElecAddCollectionResult(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<GsonObjectResult<Boolean>, Boolean>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public Boolean call(GsonObjectResult<Boolean> result) {
                    return OkUtils.isActivityLive(activity);
                }
            }).subscribe(new Action1<GsonObjectResult<Boolean>>() {
                @Override
                public void call(GsonObjectResult<Boolean> result) {
                    AppLog.print("result-->"+result.toJson(Boolean.class));
                    // The Boolean data is unboxed directly; true means the article is now
                    // collected.
                    if(result.getData()){
                        // A success also stores true for do_collect under DO_COLLECT through
                        // PrefsCache, alongside the icon and tag change.
                        PrefsCache.put("DO_COLLECT","do_collect",true);

                        ToastUtils.show(R.mipmap.toast_success_icon,R.string.collect_success);
                        activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect_true);
                        activity.collectIcon.setTag("already_collection");
                    }else {
                        // A false result keeps the current icon and tag.
                        ToastUtils.show(R.mipmap.toast_fail_icon,R.string.collect_fail);
                    }
                }
            },new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LogUtils.e(TAG,throwable.getMessage());
                    // On error the icon shows the uncollected image but the tag is not changed.
                    activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                    ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                }
            });
            subscriptions.add(s);
        }
    }

    /**取消收藏*/
    public void cancelCollect(){
        // Uses the same login and network checks as collect.
        if (!UserDataStore.isLogin()) {
            LoginActivity.start(activity, new Bundle());
        }else {
            if(!OkUtils.checkNetState(MyApplication.getInstance())){
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
                activity.loadingDialog.dismiss();
                return;
            }
            HashMap<String, String> params = ElecApiClient.buildElecDelCollectionUrl(newsId);
            Subscription s = ElecApiClient.getElecCollection().onElecDelCollectionResult(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<GsonObjectResult<Boolean>, Boolean>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public Boolean call(GsonObjectResult<Boolean> result) {
                    return OkUtils.isActivityLive(activity);
                }
            }).subscribe(new Action1<GsonObjectResult<Boolean>>() {
                @Override
                public void call(GsonObjectResult<Boolean> result) {
                    AppLog.print("result-->"+result.toJson(Boolean.class));
                    // true means the collection was removed, and the icon and tag switch to the
                    // uncollected state.
                    if(result.getData()){
                        ToastUtils.show(R.mipmap.toast_success_icon, R.string.cancelSuccess);
                        activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                        activity.collectIcon.setTag("no_collection");
                    }else {
                        ToastUtils.show(R.mipmap.toast_fail_icon,R.string.cancelFail);
                    }
                }
            },new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LogUtils.e(TAG,throwable.getMessage());
                    // Errors reset only the image, with no toast.
                    activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                }
            });
            subscriptions.add(s);
        }
    }

    /**批量取消收藏*/
    public void cancelCollections(){
        // The list sent to the bulk delete holds only this article's id.
        String ids = String.valueOf(newsId);

        // Unlike collect and cancelCollect, there is no login check and no loading dialog to
        // close.
        if (!OkUtils.checkNetState(MyApplication.getInstance())) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            return;
        }
        IdsVP idsVP = ElecApiClient.buildElecBulkDelsCollectionUrl(ids);

        Subscription s = ElecApiClient.getElecCollection().onElecBulkDelsResult(idsVP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<GsonObjectResult<Integer>, Boolean>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public Boolean call(GsonObjectResult<Integer> result) {
                return OkUtils.isActivityLive(activity);
            }
        }).subscribe(new Action1<GsonObjectResult<Integer>>() {
            @Override
            public void call(GsonObjectResult<Integer> result) {
                // Success needs a response, data, a status and code 200; the Integer data is only
                // checked for null and its value is not read.
                if( result != null && result.getData() != null && result.getStatus() != null ){
                    if( result.getStatus().getCode() != 200 ){
                        ToastUtils.show(R.mipmap.toast_fail_icon,R.string.cancelFail);
                        return;
                    }
                    if(result.getStatus().getCode() == 200){
                        // Success switches the icon and tag to the uncollected state.
                        ToastUtils.show(R.mipmap.toast_success_icon, R.string.cancelSuccess);
                        //修改收藏按钮显示状态
                        activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                        activity.collectIcon.setTag("no_collection");
                    }else{
                        ToastUtils.show(R.mipmap.toast_fail_icon,R.string.cancelFail);
                    }
                }else {
                    // A missing response, data or status is reported as a failed cancel.
                    ToastUtils.show(R.mipmap.toast_fail_icon, R.string.cancelFail);
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtils.e(TAG,throwable.getMessage());
                // Errors reset the icon without a toast.
                activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
            }
        });
        subscriptions.add(s);
    }

    /**是否已经收藏*/
    public void checkCollection(){
        // When logged out nothing is requested and the icon keeps its current image.
        if(UserDataStore.isLogin()){
            if(!OkUtils.checkNetState(MyApplication.getInstance())){
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
                activity.loadingDialog.dismiss();
                return;
            }
            HashMap<String,String> collect = ElecApiClient.buildElecExistCollectionUrl(newsId);
            Subscription s = ElecApiClient.getElecCollection().onElecExistCollectionResult(collect).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<GsonObjectResult<Boolean>, Boolean>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public Boolean call(GsonObjectResult<Boolean> result) {
                    return OkUtils.isActivityLive(activity);
                }
            }).subscribe(new Action1<GsonObjectResult<Boolean>>() {
                @Override
                public void call(GsonObjectResult<Boolean> result) {
                    AppLog.print("result-->"+result.toJson(Boolean.class));
                    // Follows the same icon rule as the first load: true sets the image and the
                    // tag, false sets only the image.
                    if(result.getData()){
                        activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect_true);
                        activity.collectIcon.setTag("already_collection");
                    }else {
                        activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                    }
                }
            },new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LogUtils.e(TAG,throwable.getMessage());
                    // Errors show the uncollected image and the slow-network toast.
                    activity.collectIcon.setImageResource(R.mipmap.news_detail_comment_collect);
                    ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                }
            });
            subscriptions.add(s);
        }
    }

}

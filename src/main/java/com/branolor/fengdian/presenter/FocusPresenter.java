/*
 * Loads one channel's news list into a NewsAdapter and keeps the FocusFragment's refresh state in
 * step with it. loadData fills the list from scratch, refresh adds items at the top and loadMore
 * adds them at the bottom. Each method asks the server when the network is up and reads NewsCache
 * when it is not, except refresh, which only warns when offline. The shared fields maxId and minId
 * hold the tid range loaded so far. The prepare methods copy them into listParams before each
 * request, and updateIdRange widens them after each successful response. Every online result is
 * checked by isLoadFailed, stamped by applyLoadDate, shown, folded into the id range and then
 * saved to the cache.
 */
package com.branolor.fengdian.presenter;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.controller.fragment.FocusFragment;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.NewsCache;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.model.bean.base.Pager;
import com.branolor.fengdian.model.bean.vp.GetNewsListVP;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.view.adapter.main.list.NewsAdapter;

import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FocusPresenter extends BasePresenter{

    private static final String TAG = "FocusPresenter";
    private FocusFragment controller;
    private NewsAdapter adapter;
    private Listener listener;
    private CompositeSubscription subscriptions;
    private int channelId;//频道id
    /**
     * Highest tid among loaded items with newType 0, and sent as maxid in every request. A value
     * of 0 means nothing has been loaded yet, and updateIdRange relies on that to seed minId.
     */
    public int maxId = 0;
    /**
     * Lowest tid among loaded items with newType 0, and sent as minid in every request.
     */
    public int minId = 0;
    private GetNewsListVP listParams;//文章列表请求参数
    /**
     * Page size starts at 15, but the prepare methods overwrite page size, maxid, minid and
     * direction before every request, so only the channel id set here persists.
     */
    public FocusPresenter(CompositeSubscription subscriptions, FocusFragment controller, NewsAdapter adapter, Listener listener, int channelId) {
        this.subscriptions = subscriptions;
        this.controller = controller;
        this.adapter = adapter;
        this.listener = listener;
        this.channelId = channelId;
        this.listParams = new GetNewsListVP();
        listParams.setChannelid(channelId);
        listParams.setPageSize(15);
    }

    @Override
    public void loadData() {

        // When offline, the list is filled from the cache instead of the server. finishRefresh
        // runs on both a cache hit and a cache miss, so the fragment is told the load ended either
        // way.
        if (!OkUtils.checkNetState(MyApplication.getContext())){
            //没联网，获取数据库缓存数据
            List<ItemsBean> cacheData = NewsCache.getNews(channelId);
            if (!cacheData.isEmpty()) {
                adapter.setItems(cacheData);
                // Offline, maxId comes from the value the cache stored, and minId from the tid of
                // the last cached item. A later online request then continues from the cached
                // range.
                maxId = NewsCache.getMaxId(channelId);
                minId = cacheData.get(cacheData.size() - 1).getTid();
            } else {
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            }
            controller.finishRefresh();
        }else{
            //联网了，从后台加载数据
            prepareParams();
            // prepareParams has to run first, because it writes the current maxId, minId, page
            // size and direction into listParams, and this call turns listParams into the request
            // parameters.
            HashMap<String, String> actionParam = ElecApiClient.buildElecGetNewsListUrl(listParams);
            Subscription newsSubscription = ElecApiClient
                    .getElecNews()
                    .onElecGetNewsListResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Pager<ItemsBean>>, Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Pager<ItemsBean>> result) {
                            // Drops the result when OkUtils.isFragmentLive reports the fragment
                            // gone, so onNext does not touch a detached fragment. Errors are not
                            // filtered by this and still reach onError.
                            return OkUtils.isFragmentLive(controller.getActivity(), controller);
                        }
                    })
                    .subscribe(new Subscriber<GsonObjectResult<Pager<ItemsBean>>>() {
                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e(TAG, "onError===>" + e.getMessage());
                            // finishRefresh is needed on failure too, otherwise the fragment is
                            // never told this load ended.
                            controller.finishRefresh();
                        }

                        @Override
                        public void onNext(GsonObjectResult<Pager<ItemsBean>> result) {
                            // isLoadFailed has already reset refreshCount and finished the refresh
                            // on a bad result, so returning here is enough.
                            if (isLoadFailed(result)) {
                                return;
                            }
                            List<ItemsBean> items = result.getData().getItems();
                            // Type "2" stamps every item with the current time in milliseconds,
                            // not with its indate.
                            applyLoadDate("2",items);
                            // Replaces the whole list, while refresh and loadMore add to it.
                            adapter.setItems(items);
                            // refreshCount tells the fragment how many items this load brought. On
                            // the initial load that is the whole page.
                            controller.refreshCount = items.size();
                            controller.finishRefresh();
                            // On a first load maxId is still 0, so updateIdRange also seeds minId
                            // from the first item with newType 0.
                            updateIdRange(items);
                            // The page is written to the cache, so a later offline loadData or
                            // loadMore can show it.
                            NewsCache.saveNews(items, channelId);

                        }
                    });
            // Adding the request to the shared CompositeSubscription lets its owner cancel it by
            // unsubscribing the composite.
            subscriptions.add(newsSubscription);

        }
    }

    @Override
    public void refresh() {

        // When offline, refresh does not read the cache. It only warns and stops the refresh.
        if (!OkUtils.checkNetState(MyApplication.getContext())) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            controller.finishRefresh();
        } else {
            // Direction 2 is the same isUp value that loadData sends, and it uses the same
            // page-size rule as prepareParams.
            prepareDirectionParams(2);
            HashMap<String, String> actionParam = ElecApiClient
                    .buildElecGetNewsListUrl(listParams);
            Subscription newsSubscription = ElecApiClient
                    .getElecNews()
                    .onElecGetNewsListResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Pager<ItemsBean>>, Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Pager<ItemsBean>> result) {
                            return OkUtils.isFragmentLive(controller.getActivity(), controller);
                        }
                    })
                    .subscribe(new Subscriber<GsonObjectResult<Pager<ItemsBean>>>() {
                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "Subscriber===>onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e(TAG, "Subscriber===>onError===>" + e.getMessage());
                            controller.finishRefresh();
                        }

                        @Override
                        public void onNext(GsonObjectResult<Pager<ItemsBean>> result) {
                            LogUtils.i(TAG, "Subscriber===>onNext===>");
                            if (isLoadFailed(result)) {
                                return;
                            }
                            List<ItemsBean> items = result.getData().getItems();
                            applyLoadDate("2",items);
                            // maxid is the server's value for this page. It is read before
                            // updateIdRange changes the local maxId.
                            long maxid = result.getData().getMaxid();
                            AppLog.log(TAG, "maxid" + "====>" + "thisTimeMaxid" + "====>" + maxid);
                            for (int i = 0; i < items.size(); i++) {
                                AppLog.log(TAG, "maxid====>" + items.get(i).getTid());
                            }
                            // This comparison has to come before updateIdRange, which would raise
                            // maxId to the new items' highest tid. Example: with a local maxId of
                            // 120, a server maxid of 125 prepends the items and sets refreshCount
                            // to their count. A server maxid of 120 shows nothing and sets
                            // refreshCount to 0, yet the items are still cached and folded into
                            // the id range.
                            if (maxid > maxId) {
                                adapter.addItemsToTop(items);
                                controller.refreshCount = items.size();
                            } else {
                                controller.refreshCount = 0;
                            }
                            controller.finishRefresh();
                            updateIdRange(items);
                            NewsCache.saveNews(items, channelId);
                        }
                    });
            subscriptions.add(newsSubscription);
        }
    }

    @Override
    public void loadMore() {
        // When offline, the next page comes from the cache, keyed by the adapter's paging key.
        if (!OkUtils.checkNetState(MyApplication.getContext())){
            //没联网，获取数据库缓存数据
            List<ItemsBean> newerCacheData = NewsCache.getMoreNews(channelId, adapter.getPagingKey());
            if (!newerCacheData.isEmpty()) {
                adapter.addItemsToBottom(newerCacheData);
                // minId moves to the tid of the last appended cached item, so the next page
                // continues below it.
                minId = newerCacheData.get(newerCacheData.size() - 1).getTid();
            } else {
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            }
            controller.finishRefresh();
        }else{
            //联网了，从后台加载数据
            prepareDirectionParams(1);
            // Direction 1 always requests 15 items, even on channel 1001.
            HashMap<String, String> actionParam = ElecApiClient.buildElecGetNewsListUrl(listParams);
            Subscription newsSubscription = ElecApiClient
                    .getElecNews()
                    .onElecGetNewsListResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Pager<ItemsBean>>, Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Pager<ItemsBean>> result) {
                            return OkUtils.isFragmentLive(controller.getActivity(), controller);
                        }
                    })
                    .subscribe(new Subscriber<GsonObjectResult<Pager<ItemsBean>>>() {
                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "Subscriber===>onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e(TAG, "Subscriber===>onError===>" + e.getMessage());
                            controller.finishRefresh();
                        }

                        @Override
                        public void onNext(GsonObjectResult<Pager<ItemsBean>> result) {
                            LogUtils.i(TAG, "Subscriber===>onNext===>");
                            if (isLoadFailed(result)) {
                                return;
                            }
                            List<ItemsBean> items = result.getData().getItems();
                            // Type "1" sets each item's load date from its own indate through
                            // ToastUtils.formatDate, unlike loadData and refresh, which use the
                            // current time.
                            applyLoadDate("1",items);
                            // The items are appended, so earlier pages stay in the list.
                            // refreshCount is left as it was.
                            adapter.addItemsToBottom(items);
                            controller.finishRefresh();
                            updateIdRange(items);
                            NewsCache.saveNews(items, channelId);
                        }
                    });
            subscriptions.add(newsSubscription);
        }
    }


    /**
     * Prepares listParams for a full load with the current maxId and minId, direction 2 and a page
     * size of 15. Channel 1001 instead gets a random size from 1 to 5, because nextInt(5) returns
     * 0 to 4.
     */
    public void prepareParams() {
        int pageSize = 15;
        if (channelId == 1001) {
            Random random = new Random();
            pageSize = random.nextInt(5) + 1;
        }
        listParams.setMaxid(maxId);
        listParams.setMinid(minId);
        listParams.setPageSize(pageSize);
        listParams.setIsUp(2);
    }

    /**
     * Prepares listParams for refresh (direction 2) or loadMore (direction 1). Any other value is
     * sent as given, with a page size of 15. Only direction 2 on channel 1001 gets the random page
     * size of 1 to 5.
     */
    public void prepareDirectionParams(int direction) {

        listParams.setMaxid(maxId);
        listParams.setMinid(minId);
        if (direction == 2) {
            if (channelId == 1001) {
                Random random = new Random();
                int pageSize = random.nextInt(5) + 1;
                listParams.setPageSize(pageSize);
            } else {
                //其它频道
                listParams.setPageSize(15);
            }
        } else {
            listParams.setPageSize(15);
        }
        listParams.setIsUp(direction);
    }

    /**
     * 更新起止Id
     *
     * @param response
     */
    private void updateIdRange(List<ItemsBean> response) {
        // A null or empty page leaves the range unchanged.
        if (null == response || response.size() == 0) {
            return;
        }
        for (int i = 0; i < response.size(); i++) {
            ItemsBean entity = response.get(i);
            // Only items with newType 0 move the range. Items of any other type are skipped.
            if (entity.getNewType() == 0) {
                // While maxId is 0, minId would stay 0 under the min below, so it is first seeded
                // with this tid. Example: starting from 0 and 0 with tids 120, 118 and 115, the
                // first item sets both values to 120. minId then drops to 118 and then 115, giving
                // maxId 120 and minId 115.
                if (maxId == 0) {
                    minId = entity.getTid();
                }
                AppLog.log("searchMaxIdMinId", "Tid    " + entity.getTid() + "   Id  " + entity.getId());
                AppLog.log("searchMaxIdMinId", entity.getTitle());
                //maxid要取所以id里面最大的
                maxId = entity.getTid() > maxId ? entity.getTid() : maxId;
                //minid要只需新闻tid里面最小的
                minId = entity.getTid() < minId ? entity.getTid() : minId;
            }
        }
        AppLog.log("searchMaxIdMinId", "maxid-->" + maxId + "     minid-->" + minId);
    }

    /**
     * Sets each item's loadDate according to updateType. Any value other than "1" or "2" leaves
     * the items unchanged.
     */
    private void applyLoadDate(String updateType, List<ItemsBean> response) {

        switch (updateType) {
            case "1":
                for (int i = 0;i<response.size();i++) {
                     response.get(i).setLoadDate(ToastUtils.formatDate(response.get(i).getIndate()));
                }
                break;
            case "2":
                for (int i = 0;i<response.size();i++) {
                    response.get(i).setLoadDate(String.valueOf(System.currentTimeMillis()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the caller should stop. A null result, data or status resets refreshCount
     * and finishes the refresh without a toast, then falls through to the final return. A status
     * code other than 200 does the same but also shows the server message. On success nothing on
     * the fragment is touched.
     */
    private boolean isLoadFailed(GsonObjectResult<Pager<ItemsBean>> result) {
        if (result == null || result.getData() == null || result.getStatus() == null) {
            controller.refreshCount = 0;
            controller.finishRefresh();
        } else if (result.getStatus().getCode() != 200) {
            controller.refreshCount = 0;
            controller.finishRefresh();
            ToastUtils.show(R.mipmap.toast_warn_icon, result.getStatus().getMessage());
            return true;
        } else {
            // A reset of 1 clears this channel's cache before the caller saves the new page.
            if (result.getData().getReset() == 1) {
                NewsCache.clearNews(channelId);
            }
            return false;
        }
        return true;
    }


    /**
     * Declares no methods, and the presenter stores the instance it is given but calls nothing on
     * it.
     */
    public interface Listener {
    }
}

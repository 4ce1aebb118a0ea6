/*
 * Loads the signed-in user's click history page by page into a HistoryAdapter and deletes history
 * entries, reporting back to HistoryActivity. loadHistory replaces the list for page 1 and appends
 * for later pages, using pageTotal from the last response to stop past the final page.
 * deleteSelected sends the ids of the items currently in the adapter in one bulk request and calls
 * onDeleteSuccess on a 200 status. Both requests run on the io scheduler, deliver on the main
 * thread and are added to the shared CompositeSubscription.
 */
package com.branolor.fengdian.presenter;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.controller.activity.mine.HistoryActivity;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.model.bean.item2.GetHistoryItem;
import com.branolor.fengdian.model.bean.postvp.IdsVP;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.view.adapter.list.mine.HistoryAdapter;

import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.List;

public class HistoryPresenter extends BasePresenter {
    private static final String TAG = "HistoryPresenter";
    private HistoryActivity activity;
    private HistoryAdapter adapter;
    private CompositeSubscription subscriptions;
    /**
     * Page count from the latest successful response. It stays 0 until the first one arrives, and
     * while it is 0 the page limit check lets every page through.
     */
    public int pageTotal;

    public HistoryPresenter(HistoryActivity activity, HistoryAdapter adapter, CompositeSubscription subscriptions) {
        this.activity = activity;
        this.adapter = adapter;
        this.subscriptions = subscriptions;
    }

    public void loadHistory(final int page) {
        // When offline or signed out, the empty view is shown with a warning and no request is
        // sent.
        if (!OkUtils.checkNetState(activity)) {
            activity.setEmptyViewVisible(true);
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        } else {
            if (!UserDataStore.isLogin()) {
                activity.setEmptyViewVisible(true);
                ToastUtils.show(R.mipmap.toast_warn_icon, R.string.user_not_login);
                return;
            }
            // Stops once page passes the known total. Example: with pageTotal 4, a request for
            // page 5 only finishes loading and sends nothing.
            if (page > pageTotal && pageTotal != 0) {
                activity.finishLoading();
                return;
            }
            HashMap<String, String> actionParam = ElecApiClient
                    .buildElecGetHistoryUrl(String.valueOf(page));
            Subscription subscription = ElecApiClient
                    .getElecClickHistory()
                    .onElecGetHistoryResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<GetHistoryItem>, Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<GetHistoryItem> result) {
                            // Results that arrive after the activity is gone are dropped. Errors
                            // still reach the error action below.
                            return OkUtils.isActivityLive(activity);
                        }
                    })
                    .subscribe(new Action1<GsonObjectResult<GetHistoryItem>>() {
                        @Override
                        public void call(GsonObjectResult<GetHistoryItem> result) {
                            AppLog.log(TAG, "result.toJson(GetHistoryItem.class)--->" + (result == null ? null : result.toJson(GetHistoryItem.class)));
                            AppLog.log(TAG, "result.getData()--->" + (result == null ? null : String.valueOf(result.getData())));
                            // A missing result or missing data only finishes loading, leaving the
                            // list as it was.
                            if (result == null || result.getData() == null) {
                                activity.finishLoading();
                            } else if (result.getStatus().getCode() != 200) {
                                activity.setEmptyViewVisible(true);
                                ToastUtils.show(R.mipmap.toast_warn_icon, result.getStatus().getMessage());
                            } else {
                                // pageTotal is updated on every successful page, so the limit
                                // check in the next call uses the latest count.
                                pageTotal = result.getData().getPageTotal();
                                List<ItemsBean> list = result.getData().getList();
                                // Page 1 replaces the list and decides whether the empty view
                                // shows. Later pages append and leave the empty view as it is.
                                if (page == 1) {
                                    adapter.setItems(list);
                                    if (list == null || list.size() == 0) {
                                        activity.setEmptyViewVisible(true);
                                    } else {
                                        activity.setEmptyViewVisible(false);
                                    }
                                } else {
                                    adapter.addItems(list);
                                }
                                LogUtils.d(TAG, "mAdapter.getItems().size()--->"
                                        + adapter.getItems().size()+
                                        "\n" + "result.getData().getCount()---->"
                                        + result.getData().getCount());
                                activity.finishLoading();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error, loading is ended and the empty view is shown, whichever
                            // page was being loaded.
                            LogUtils.e(TAG, throwable.getMessage());
                            ToastUtils.show(R.mipmap.toast_warn_icon, throwable.getMessage());
                            activity.finishLoading();
                            activity.setEmptyViewVisible(true);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Sends one bulk delete for the ids of every item now in the adapter. The ids are joined with
     * commas, so items with ids 3, 7 and 9 give "3,7,9".
     */
    public void deleteSelected(String param) {
        if (!OkUtils.checkNetState(activity)) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                int id = adapter.getItems().get(i).getId();
                // The last id is appended without a comma, so the string has no trailing
                // separator. An empty adapter gives an empty string.
                if (i == adapter.getItems().size() - 1) {
                    stringBuilder.append(id + "");
                } else {
                    stringBuilder.append(id + ",");
                }
            }
            IdsVP params = ElecApiClient.buildElecBulkDelsUrl(stringBuilder.toString());
            Subscription subscription = ElecApiClient
                    .getElecClickHistory()
                    .onElecBulkDelsResult(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Integer>, Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Integer> result) {
                            return OkUtils.isActivityLive(activity);
                        }
                    })
                    .subscribe(new Action1<GsonObjectResult<Integer>>() {
                        @Override
                        public void call(GsonObjectResult<Integer> result) {
                            LogUtils.d(TAG, result.toString());
                            // Only a 200 status calls onDeleteSuccess. Any other status is logged
                            // and otherwise ignored.
                            if (result.getStatus().getCode() == 200) {
                                activity.onDeleteSuccess();
                            }
                            LogUtils.d(TAG, "mAdapter.getItems().size()--->"
                                    + adapter.getItems().size());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtils.e(TAG, throwable.getMessage());
                            // Errors show the fixed net_load_slowly message instead of the
                            // exception text.
                            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                        }
                    });
            subscriptions.add(subscription);
        }
    }
}

/*
 * Drives the collection list shown by CollectionFragment: loadData and refresh fetch page 1,
 * loadMore fetches the page after the last one shown, and each accepted answer updates page,
 * pageTotal, the adapter and the fragment's refreshCount. Requests run on the io scheduler and are
 * observed on the main thread, and every subscription is added to the CompositeSubscription passed
 * in by the caller. deleteCollections sends one bulk delete and reports only success or failure to
 * the OnDeleteListener, which has to be set before it is called because it is invoked without a
 * null check.
 */
package com.branolor.fengdian.presenter;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.controller.fragment.CollectionFragment;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.model.bean.item2.GetHistoryItem;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.view.adapter.main.list.CollectionAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the user's collections page by page and deletes selected ones. page is the last page
 * shown, pageTotal the server's page count from the last answer (0 before any).
 */
public class CollectionPresenter extends BasePresenter {
    private static final String TAG = "CollectionPresenter";
    /**
     * Owned by the caller; adding each request here lets the caller unsubscribe all pending loads
     * and deletes together.
     */
    private CompositeSubscription subscriptions;
    private CollectionFragment fragment;
    private CollectionAdapter adapter;
    private OnDeleteListener listener;
    /**
     * Starts at 1, so a loadMore before any answer compares 1 with pageTotal 0 and only ends the
     * pull.
     */
    private int page = 1;
    private int pageTotal;

    /**
     * editView is not kept: fragment.showEmptyState(false), called after each load, already resets
     * its label to "编辑".
     */
    public CollectionPresenter(CompositeSubscription subscriptions, CollectionFragment fragment, CollectionAdapter adapter, TextView editView) {
        this.subscriptions = subscriptions;
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        // loadData and refresh behave the same: both restart at page 1 and replace the whole list.
        loadPage(1);
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    @Override
    public void loadMore() {
        // Past the last page nothing is asked; the pull only ends.
        if (page >= pageTotal) {
            // Zeroed so the fragment sees no new rows for this pull; for example page 3 with
            // pageTotal 3 stops here, while page 2 with pageTotal 3 goes on to load page 3.
            fragment.refreshCount = 0;
            fragment.finishRefresh();
            return;
        }
        loadPage(page + 1);
    }

    /**
     * Page 1 replaces the list, later pages append. Every path ends with finishRefresh.
     */
    private void loadPage(final int newPage) {
        // Zeroed before anything else, so an offline, failed or rejected load leaves the fragment
        // reporting zero new rows.
        fragment.refreshCount = 0;
        // Without a connection nothing is requested: a warning toast shows and the pull indicator
        // is stopped at once.
        if (!OkUtils.checkNetState(MyApplication.getContext())) {
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
            fragment.finishRefresh();
            return;
        }
        // The request runs on Schedulers.io and the answer is delivered on the main thread, where
        // the adapter and the fragment's views are updated.
        Subscription subscription = ElecApiClient
                .getElecCollection()
                .onElecGetCollectionsResult(ElecApiClient.buildElecGetCollectionsUrl(newPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                .filter(new Func1<GsonObjectResult<GetHistoryItem>, Boolean>() {
                    // isFragmentLive calls Activity.isDestroyed, which exists only from API 17,
                    // the level this annotation declares.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public Boolean call(GsonObjectResult<GetHistoryItem> result) {
                        // Drops the answer when the activity is finishing or destroyed or the
                        // fragment is detached, so no view is touched after it leaves; a dropped
                        // answer reaches neither callback below.
                        return OkUtils.isFragmentLive(fragment.getActivity(), fragment);
                    }
                })
                .subscribe(new Action1<GsonObjectResult<GetHistoryItem>>() {
                    @Override
                    public void call(GsonObjectResult<GetHistoryItem> result) {
                        // hasError shows the server's message for a non-200 code.
                        if (!hasError(result) && result.getData() != null) {
                            List<ItemsBean> list = result.getData().getList();
                            // A missing list is treated as an empty page so the size and adapter
                            // calls below still work.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // page and pageTotal change only on an accepted answer, so after a
                            // failed page 3 the next loadMore asks for page 3 again.
                            page = newPage;
                            pageTotal = result.getData().getPageTotal();
                            // Page 1 replaces the adapter's rows, so a refresh drops everything
                            // loaded before; any later page is appended.
                            if (newPage == 1) {
                                adapter.setItems(list);
                            } else {
                                adapter.addItems(list);
                            }
                            // The count of rows this answer brought, for example 8 for a page of 8
                            // entries.
                            fragment.refreshCount = list.size();
                            // The empty state follows the adapter's total, not this page: an empty
                            // page 3 after two full pages keeps the list shown.
                            fragment.showEmptyState(adapter.getData().size() == 0);
                        }
                        // Runs whether or not the answer was accepted, so the pull indicator
                        // always stops once an answer arrives.
                        fragment.finishRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.e(TAG, throwable.getMessage());
                        // A network or parsing error leaves page, pageTotal and the adapter
                        // unchanged and only stops the pull.
                        fragment.finishRefresh();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Deletes the given comma-joined ids on the server and reports the outcome to the listener.
     */
    public void deleteCollections(String ids) {
        // The ids string, for example "3,7,9", goes unchanged into the bulk-delete URL.
        Subscription subscription = ElecApiClient
                .getElecCollection()
                .onElecBulkDelsResult(ElecApiClient.buildElecBulkDelsCollectionUrl(ids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                .filter(new Func1<GsonObjectResult<Integer>, Boolean>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public Boolean call(GsonObjectResult<Integer> result) {
                        return OkUtils.isFragmentLive(fragment.getActivity(), fragment);
                    }
                })
                .subscribe(new Action1<GsonObjectResult<Integer>>() {
                    @Override
                    public void call(GsonObjectResult<Integer> result) {
                        // A non-200 status counts as failure; a 200 answer counts as success
                        // whatever Integer its data holds.
                        if (hasError(result)) {
                            listener.onDeleteFail();
                        } else {
                            listener.onDeleteSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.e(TAG, throwable.getMessage());
                        // Transport and parsing errors count as a failed delete too.
                        listener.onDeleteFail();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Receives exactly one call per delete answer on the main thread, unless the fragment was gone
     * and the answer was dropped by the filter.
     */
    public interface OnDeleteListener {
        void onDeleteSuccess();

        void onDeleteFail();
    }
}

/*
 * Sends follow and unfollow requests for an id and hands each successful result to a callback on
 * the main thread. addFollow reports through the AddCallback and delFollow through the
 * DelCallback, so the matching setter has to be called before a response arrives. When offline,
 * both methods only show a toast and send nothing. The context is used for the network check and
 * is cast to Activity when a result arrives, so it has to be an Activity.
 */
package com.branolor.fengdian.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;

import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;

public class FollowsPresenter extends BasePresenter {

    private static final String TAG = "FollowsPresenter";
    private Context context;
    private CompositeSubscription subscriptions;
    /**
     * Set through setAddCallback and called only when hasError returns false for an add result.
     */
    private AddCallback addCallback;
    private DelCallback delCallback;

    public FollowsPresenter(CompositeSubscription subscriptions,Context context) {
        this.subscriptions = subscriptions;
        this.context = context;
    }

    /**
     * 添加关注
     * @param id
     */
    public void addFollow(int id) {
        // When offline, no request is made and addCallback is not called.
        if(!OkUtils.checkNetState(context)){
            /**
             * 没联网，提示用户
             */
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        }else{
            /**
             * 联网，网络请求
             */
            HashMap<String, String> actionParam = ElecApiClient.buildElecAddFollowsUrl(id);
            Subscription newssubscription = ElecApiClient
                    .getElecFollows()
                    .onElecAddFollowsResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Boolean>,Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Boolean> result) {
                            // Because of the cast, the context has to be an Activity. Results that
                            // arrive after OkUtils.isActivityLive reports it gone are dropped.
                            return OkUtils.isActivityLive((Activity) context);
                        }
                    })
                    .subscribe(new Subscriber<GsonObjectResult<Boolean>>() {

                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "Subscriber====>onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged. No callback runs for a failed request.
                            LogUtils.i(TAG, "Subscriber====>onError===>");
                        }

                        @Override
                        public void onNext(GsonObjectResult<Boolean> result) {
                            LogUtils.i(TAG, "Subscriber====>onNext===>");
                            // When hasError returns true, the callback is skipped.
                            if (hasError(result))
                                return;
                            // addCallback is not checked for null, so setAddCallback must have
                            // been called by now.
                            addCallback.onResult(result);
                        }
                    });
            // The request is kept in the shared composite, so its owner can cancel it by
            // unsubscribing.
            subscriptions.add(newssubscription);
        }
    }
    public void setAddCallback(AddCallback addCallback) {
        this.addCallback = addCallback;
    }
    /**
     * Receives the result of a successful add request on the main thread.
     */
    public interface AddCallback{
        void onResult(GsonObjectResult<Boolean> result);
    }


    /**
     * 删除关注
     */

    public void delFollow(int id) {
        // Works like addFollow, but builds delete parameters and reports to delCallback.
        if(!OkUtils.checkNetState(context)){
            /**
             * 没联网，提示用户
             */
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        }else{
            /**
             * 联网，网络请求
             */
            HashMap<String, String> actionParam = ElecApiClient.buildElecDelFollowsUrl(id);
            Subscription newssubscription = ElecApiClient
                    .getElecFollows()
                    .onElecDelFollowsResult(actionParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) //观察者线程
                    .filter(new Func1<GsonObjectResult<Boolean>,Boolean>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Boolean> result) {
                            return OkUtils.isActivityLive((Activity) context);
                        }
                    })
                    .subscribe(new Subscriber<GsonObjectResult<Boolean>>() {

                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "Subscriber====>onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.i(TAG, "Subscriber====>onError===>");
                        }

                        @Override
                        public void onNext(GsonObjectResult<Boolean> result) {
                            LogUtils.i(TAG, "Subscriber====>onNext===>");
                            if (hasError(result))
                                return;
                            // delCallback is not checked for null, so setDelCallback must have
                            // been called by now.
                            delCallback.onResult(result);
                        }
                    });
            subscriptions.add(newssubscription);
        }
    }
    public void setDelCallback(DelCallback delCallback) {
        this.delCallback = delCallback;
    }
    /**
     * Receives the result of a successful delete request on the main thread.
     */
    public interface DelCallback{
        void onResult(GsonObjectResult<Boolean> result);
    }
}

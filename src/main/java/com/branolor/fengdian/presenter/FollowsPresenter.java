package com.branolor.fengdian.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ae;

import com.branolor.fengdian.R;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.utils.ToastUtils;
import com.branolor.fengdian.model.api.elec.ElecApiManager;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.utils.common.LogUtils;
import com.branolor.fengdian.model.utils.common.OkUtils;

import d.d.p;
import d.n;
import d.o;

import java.util.HashMap;

/**
 * Adds and removes follows by id. The context passed in must be an Activity, because the liveness
 * check casts it.
 */
public class FollowsPresenter extends BasePresenter {

    private static final String TAG = "FollowsPresenter";
    private Context context;
    private d.l.b_2 subscriptions;
    private AddCallback addCallback;
    private DelCallback delCallback;

    public FollowsPresenter(d.l.b_2 subscriptions,Context context) {
        this.subscriptions = subscriptions;
        this.context = context;
    }

    /**
     * 添加关注
     * @param id
     */
    public void addFollow(int id) {
        // Offline, only a toast is shown; no request is made and no callback is invoked.
        if(!OkUtils.checkNetState(context)){
            /**
             * 没联网，提示用户
             */
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        }else{
            /**
             * 联网，网络请求
             */
            HashMap<String, String> actionParam = ElecApiManager.buildElecAddFollowsUrl(id);
            o newssubscription = ElecApiManager
                    .getElecFollows()
                    .onElecAddFollowsResult(actionParam)
                    .d(d.i.c_2.e())
                    .a(d.a.b.a_2.a()) //观察者线程
                    .l(new p<GsonObjectResult<Boolean>,Boolean>() {
                        @ae(b = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Boolean> result) {
                            // Throws ClassCastException if the context is not an Activity.
                            return OkUtils.isActivityLive((Activity) context);
                        }
                    })
                    .b(new n<GsonObjectResult<Boolean>>() {

                        @Override
                        public void onCompleted() {
                            LogUtils.i(TAG, "Subscriber====>onCompleted===>");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged. The callback is not called, so the caller
                            // gets no result.
                            LogUtils.i(TAG, "Subscriber====>onError===>");
                        }

                        @Override
                        public void onNext(GsonObjectResult<Boolean> result) {
                            LogUtils.i(TAG, "Subscriber====>onNext===>");
                            // Results for which hasError returns true are dropped without calling
                            // back.
                            if (hasError(result))
                                return;
                            // setAddCallback must be called before a successful response arrives,
                            // or this line throws on a null callback.
                            addCallback.onResult(result);
                        }
                    });
            subscriptions.a(newssubscription);
        }
    }
    public void setAddCallback(AddCallback addCallback) {
        this.addCallback = addCallback;
    }
    public interface AddCallback{
        void onResult(GsonObjectResult<Boolean> result);
    }


    /**
     * 删除关注
     */

    public void delFollow(int id) {
        if(!OkUtils.checkNetState(context)){
            /**
             * 没联网，提示用户
             */
            ToastUtils.show(R.mipmap.toast_warn_icon, R.string.please_check_network);
        }else{
            /**
             * 联网，网络请求
             */
            HashMap<String, String> actionParam = ElecApiManager.buildElecDelFollowsUrl(id);
            o newssubscription = ElecApiManager
                    .getElecFollows()
                    .onElecDelFollowsResult(actionParam)
                    .d(d.i.c_2.e())
                    .a(d.a.b.a_2.a()) //观察者线程
                    .l(new p<GsonObjectResult<Boolean>,Boolean>() {
                        @ae(b = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public Boolean call(GsonObjectResult<Boolean> result) {
                            return OkUtils.isActivityLive((Activity) context);
                        }
                    })
                    .b(new n<GsonObjectResult<Boolean>>() {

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
                            // setDelCallback must be called before a successful response arrives,
                            // or this line throws on a null callback.
                            delCallback.onResult(result);
                        }
                    });
            subscriptions.a(newssubscription);
        }
    }
    public void setDelCallback(DelCallback delCallback) {
        this.delCallback = delCallback;
    }
    public interface DelCallback{
        void onResult(GsonObjectResult<Boolean> result);
    }
}

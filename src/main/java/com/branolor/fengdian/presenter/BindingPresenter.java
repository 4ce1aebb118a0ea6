package com.branolor.fengdian.presenter;

import android.app.Activity;
import android.support.annotation.ae;

import com.branolor.fengdian.R;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.store.UserDataStore;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.model.api.elec.ElecApi;
import com.branolor.fengdian.model.bean.base.GsonListResult;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.UserBindingsBean;
import com.branolor.fengdian.model.bean.base.UsersAppBean;
import com.branolor.fengdian.model.bean.postvp.OpenUserArg;
import com.branolor.fengdian.model.utils.common.OkUtils;

import d.a.b.a_2;
import d.d.p;
import d.i.c_2;
import d.l.b_2;
import d.n;
import d.o;

/**
 * Drives login by open id, loading the user's bindings and binding a user, for one activity.
 */
public class BindingPresenter extends BasePresenter {
    private final String logTag = getClass().getSimpleName();
    private b_2 subscriptions;
    private Activity activity;
    private BindingCallback callback;

    public BindingPresenter(b_2 subscriptions, Activity activity) {
        this.subscriptions = subscriptions;
        this.activity = activity;
    }

    /**
     * Must be set before loadBindings or bindUser gets a 200 response, because onNext calls it
     * without a null check.
     */
    public void setCallback(BindingCallback callback) {
        this.callback = callback;
    }

    public void loginByOpenId(OpenUserArg loginInfo) {
        o subscription = ElecApi.getElecUser().onElecUserLoginByOpenidResult(loginInfo)
                .d(c_2.e())
                .a(a_2.a())
                //过滤非正常状态
                .l(new p<GsonObjectResult<UsersAppBean>, Boolean>() {
                    @Override
                    @ae(b = 17)
                    public Boolean call(GsonObjectResult<UsersAppBean> res) {
                        // Returns false once the activity is no longer live, so later steps do not
                        // touch a finished screen.
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .b(new n<GsonObjectResult<UsersAppBean>>() {
                    @Override
                    public void onCompleted() {
                        AppLog.log(logTag, "onCompleted===>");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and nothing is passed back to the caller.
                        AppLog.log(logTag, e.getMessage());
                    }

                    @Override
                    public void onNext(GsonObjectResult<UsersAppBean> res) {
                        //打印
                        AppLog.log(logTag, res.toJson(UsersAppBean.class));
                        // On success the returned user is stored and the screen is closed.
                        UserDataStore.save(res.getData());
                        activity.finish();
                    }
                });
        // The subscription goes to the holder supplied by the caller, not to a field owned here.
        subscriptions.a(subscription);
    }

    public void loadBindings() {
        // With no network the method returns early, so no request is made and the callback is
        // never called.
        if (!OkUtils.checkNetState(activity))
            return;
        o subscription = ElecApi.getElecUser().onElecGetBingResult()
                .d(c_2.e())
                .a(a_2.a())
                //过滤非正常状态
                .l(new p<GsonListResult<UserBindingsBean>, Boolean>() {
                    @Override
                    @ae(b = 17)
                    public Boolean call(GsonListResult<UserBindingsBean> res) {
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .b(new n<GsonListResult<UserBindingsBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(GsonListResult<UserBindingsBean> res) {
                        // A missing response or status is dropped without a message, and the
                        // callback is not called.
                        if (res == null || res.getStatus() == null) {
                            return;
                        }

                        // Any code other than 200 shows the server's message as a warning toast.
                        // Only 200 reaches the callback.
                        if (res.getStatus().getCode() != 200) {
                            ToastUtils.show(R.mipmap.toast_warn_icon, res.getStatus().getMessage());
                        } else {
                            callback.onBindingsLoaded(res);
                        }
                    }
                });
        subscriptions.a(subscription);
    }

    public void bindUser(OpenUserArg req) {
        o subscription = ElecApi.getElecUser().onElecSetBingResult(req)
                .d(c_2.e())
                .a(a_2.a())
                //过滤非正常状态
                .l(new p<GsonObjectResult<Boolean>, Boolean>() {
                    @Override
                    @ae(b = 17)
                    public Boolean call(GsonObjectResult<Boolean> res) {
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .b(new n<GsonObjectResult<Boolean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GsonObjectResult<Boolean> res) {
                        if (res == null || res.getStatus() == null) {
                            return;
                        }

                        // Same rule as loadBindings: only code 200 reaches onBindResult, and other
                        // codes show the server message.
                        if (res.getStatus().getCode() != 200) {
                            ToastUtils.show(R.mipmap.toast_warn_icon, res.getStatus().getMessage());
                        } else {
                            callback.onBindResult(res);
                        }
                    }
                });
        subscriptions.a(subscription);
    }

    public interface BindingCallback {
        void onBindingsLoaded(GsonListResult<UserBindingsBean> res);

        void onBindingsChanged();

        void onBindResult(GsonObjectResult<Boolean> res);
    }
}

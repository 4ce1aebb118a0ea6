/*
 * Runs three requests against the electricity user API: open-id login, fetching the user's
 * bindings, and binding a user. Each request runs on the IO scheduler and its result is delivered
 * on the main thread. A result is dropped once the activity is no longer live. A transport error
 * or a non-200 status code shows a warning toast. Otherwise login saves the user and closes the
 * screen, while the other two pass the result to the callback. Every subscription goes into the
 * CompositeSubscription given to the constructor, so its owner can unsubscribe them all together.
 */
package com.branolor.fengdian.presenter;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.branolor.fengdian.R;
import com.branolor.fengdian.util.AppLog;
import com.branolor.fengdian.util.ToastUtils;
import com.branolor.fengdian.util.data.UserDataStore;
import com.branolor.fengdian.base.BasePresenter;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.GsonListResult;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.UserBindingsBean;
import com.branolor.fengdian.model.bean.base.UsersAppBean;
import com.branolor.fengdian.model.bean.postvp.OpenUserArg;
import com.branolor.fengdian.model.utils.common.OkUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;

public class BindingPresenter extends BasePresenter {
    /**
     * The tag is the runtime simple class name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * This is owned by the caller; each request adds its Subscription here, and nothing in this
     * class unsubscribes.
     */
    private CompositeSubscription subscriptions;
    private Activity activity;
    /**
     * This receives the successful results of loadBindings and bindUser; loginByOpenId never uses
     * it, so it must be set before either of those two is called.
     */
    private BindingCallback callback;

    public BindingPresenter(CompositeSubscription subscriptions, Activity activity) {
        this.subscriptions = subscriptions;
        this.activity = activity;
    }

    public void setCallback(BindingCallback callback) {
        this.callback = callback;
    }

    /**
     * On code 200 the returned user is persisted through UserDataStore and the activity finishes,
     * so the caller learns of success only through the screen closing.
     */
    public void loginByOpenId(OpenUserArg loginInfo) {
        Subscription subscription = ElecApiClient.getElecUser().onElecUserLoginByOpenidResult(loginInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //过滤非正常状态
                .filter(new Func1<GsonObjectResult<UsersAppBean>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonObjectResult<UsersAppBean> res) {
                        // This filter runs on the main thread because it follows observeOn; a
                        // false result drops the response silently, so neither the toast nor the
                        // finish call runs.
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .subscribe(new Subscriber<GsonObjectResult<UsersAppBean>>() {
                    @Override
                    public void onCompleted() {
                        AppLog.log(logTag, "onCompleted===>");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and shown as a warning toast.
                        AppLog.log(logTag, e.getMessage());
                        ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                    }

                    @Override
                    public void onNext(GsonObjectResult<UsersAppBean> res) {
                        //打印
                        AppLog.log(logTag, res.toJson(UsersAppBean.class));
                        // A missing status is ignored here: nothing is shown and nothing is saved.
                        if (res.getStatus() == null) {
                            return;
                        }
                        // Same rule as loadBindings: only code 200 stores the returned user and
                        // closes the screen, and other codes show the server message.
                        if (res.getStatus().getCode() != 200) {
                            ToastUtils.show(R.mipmap.toast_warn_icon, res.getStatus().getMessage());
                        } else {
                            UserDataStore.save(res.getData());
                            activity.finish();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void loadBindings() {
        // When checkNetState reports false, the method returns before any request is built, so no
        // subscription is added.
        if (!OkUtils.checkNetState(activity))
            return;
        Subscription subscription = ElecApiClient.getElecUser().onElecGetBingResult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //过滤非正常状态
                .filter(new Func1<GsonListResult<UserBindingsBean>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonListResult<UserBindingsBean> res) {
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .subscribe(new Subscriber<GsonListResult<UserBindingsBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error gives the same generic slow-network toast and, unlike in
                        // loginByOpenId, is not logged.
                        ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                    }

                    @Override
                    public void onNext(GsonListResult<UserBindingsBean> res) {
                        // Unlike in loginByOpenId, a null response is tolerated here as well as a
                        // null status.
                        if (res == null || res.getStatus() == null) {
                            return;
                        }

                        if (res.getStatus().getCode() != 200) {
                            ToastUtils.show(R.mipmap.toast_warn_icon, res.getStatus().getMessage());
                        } else {
                            // The whole wrapper, status included, is handed over rather than only
                            // the list.
                            callback.onBindingsLoaded(res);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Unlike loadBindings, this does not check network state before subscribing.
     */
    public void bindUser(OpenUserArg req) {
        Subscription subscription = ElecApiClient.getElecUser().onElecSetBingResult(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //过滤非正常状态
                .filter(new Func1<GsonObjectResult<Boolean>, Boolean>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public Boolean call(GsonObjectResult<Boolean> res) {
                        return OkUtils.isActivityLive(activity);
                    }
                })
                .subscribe(new Subscriber<GsonObjectResult<Boolean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(R.mipmap.toast_warn_icon, R.string.net_load_slowly);
                    }

                    @Override
                    public void onNext(GsonObjectResult<Boolean> res) {
                        if (res == null || res.getStatus() == null) {
                            return;
                        }

                        if (res.getStatus().getCode() != 200) {
                            ToastUtils.show(R.mipmap.toast_warn_icon, res.getStatus().getMessage());
                        } else {
                            // Code 200 alone reaches the callback; the Boolean payload is not
                            // inspected here, so the callback decides what a false value means.
                            callback.onBindResult(res);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Each method is invoked from a subscriber that observes on AndroidSchedulers.mainThread(), so
     * implementations may touch views directly.
     */
    public interface BindingCallback {
        void onBindingsLoaded(GsonListResult<UserBindingsBean> res);

        void onBindingsChanged();

        void onBindResult(GsonObjectResult<Boolean> res);
    }
}

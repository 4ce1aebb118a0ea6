/*
 * Login and account-binding screen, laid out by the stored login state. When logged out, only the
 * login button shows; a click logs in with the open id SignInClient returns for the login
 * platform. When logged in, only the bind button shows and current bindings load into a list. A
 * bind click sends the other platform's open id with the stored nickname. A successful bind
 * reloads the list.
 */
package com.branolor.fengdian.controller.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.model.bean.base.GsonListResult;
import com.branolor.fengdian.model.bean.base.GsonObjectResult;
import com.branolor.fengdian.model.bean.base.UserBindingsBean;
import com.branolor.fengdian.model.bean.postvp.OpenUserArg;
import com.branolor.fengdian.presenter.BindingPresenter;
import com.branolor.fengdian.util.data.UserDataStore;

import rx.subscriptions.CompositeSubscription;
import signin.SignInClient;

/**
 * 登录：未登录时用第三方账号的 open id 登录；已登录时列出已绑定的平台，并可绑定另一个平台
 */
public class LoginActivity extends Activity implements BindingPresenter.BindingCallback, View.OnClickListener {
    /**
     * Used only for login, while BIND_PLATFORM is used only for binding; each key goes both to
     * SignInClient and into OpenUserArg.
     */
    private static final String LOGIN_PLATFORM = "weixin";
    private static final String BIND_PLATFORM = "qq";
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private BindingPresenter presenter;
    private ArrayAdapter<String> bindingsAdapter;

    /**
     * Copies every extra from the given bundle onto the intent, though this screen reads none of
     * them.
     */
    public static void start(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        presenter = new BindingPresenter(subscriptions, this);
        presenter.setCallback(this);
        bindingsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.login_bindings)).setAdapter(bindingsAdapter);
        View loginButton = findViewById(R.id.login_button);
        View bindButton = findViewById(R.id.login_bind_button);
        loginButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Login state is read once here, so the buttons do not switch if it changes while the
        // screen stays open.
        boolean login = UserDataStore.isLogin();
        loginButton.setVisibility(login ? View.GONE : View.VISIBLE);
        bindButton.setVisibility(login ? View.VISIBLE : View.GONE);
        if (login) {
            presenter.loadBindings();
        }
    }

    @Override
    public void onClick(View view) {
        // 登录按钮用微信的 open id 登录，绑定按钮把 QQ 绑到当前用户
        if (view.getId() == R.id.login_button) {
            presenter.loginByOpenId(new OpenUserArg(LOGIN_PLATFORM, SignInClient.getOpenId(this, LOGIN_PLATFORM), ""));
        } else {
            // Any other clicked view is the bind button, the only other view given this listener.
            presenter.bindUser(new OpenUserArg(BIND_PLATFORM, SignInClient.getOpenId(this, BIND_PLATFORM), UserDataStore.getNickName()));
        }
    }

    @Override
    public void onBindingsLoaded(GsonListResult<UserBindingsBean> res) {
        // Clearing first means a reload after binding replaces the rows instead of appending
        // duplicates; each row is the platform, two spaces, then the open id.
        bindingsAdapter.clear();
        for (UserBindingsBean binding : res.getData()) {
            bindingsAdapter.add(binding.getPlatform() + "  " + binding.getOpenid());
        }
    }

    @Override
    public void onBindingsChanged() {
        presenter.loadBindings();
    }

    @Override
    public void onBindResult(GsonObjectResult<Boolean> res) {
        // Only an explicit true reloads; false or null data leaves the list as it is.
        if (Boolean.TRUE.equals(res.getData())) {
            onBindingsChanged();
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}

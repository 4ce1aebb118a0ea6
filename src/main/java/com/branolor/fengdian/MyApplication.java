/*
 * Keeps a static reference to the running application and a Handler on the main looper, so any
 * code can reach the application context or post work to the UI thread.
 */
package com.branolor.fengdian;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用入口：提供全局的 Application 与主线程执行
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Always posts instead of running directly, so even a call made on the main thread runs later,
     * after the current message finishes.
     */
    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

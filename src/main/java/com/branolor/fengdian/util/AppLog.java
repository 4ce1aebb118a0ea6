/*
 * Debug-level logging, either with the caller's tag or through print under the fixed tag AppLog;
 * null messages are logged as "null".
 */
package com.branolor.fengdian.util;

import android.util.Log;

/**
 * 应用日志
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

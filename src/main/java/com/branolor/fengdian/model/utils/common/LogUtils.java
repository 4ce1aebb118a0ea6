/*
 * Static wrappers over android.util.Log at info, error and debug levels, plus a splitter for long
 * text.
 */
package com.branolor.fengdian.model.utils.common;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 长文本按 chunk 个字符分段输出，避免被截断 */
    public static void complete(String tag, String text, int chunk) {
        if (text == null) {
            return;
        }
        // Example: a length of 10 with chunk 4 logs characters 0 to 3, 4 to 7 and 8 to 9; Math.min
        // keeps the last slice inside the string.
        for (int i = 0; i < text.length(); i += chunk) {
            Log.d(tag, text.substring(i, Math.min(text.length(), i + chunk)));
        }
    }
}

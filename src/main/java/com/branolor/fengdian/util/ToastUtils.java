/*
 * Shows short centered toasts built from a TextView with an icon on its left, using the
 * application context so no activity is needed, and converts among the server's date text,
 * millisecond strings and a short month-day display.
 */
package com.branolor.fengdian.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.branolor.fengdian.MyApplication;
import com.branolor.fengdian.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 带图标的提示，以及提示中用到的时间格式化
 */
public class ToastUtils {

    /**
     * Resolves the string resource, then hands off to the String overload.
     */
    public static void show(int icon, int textRes) {
        show(icon, MyApplication.getContext().getString(textRes));
    }

    public static void show(int icon, String text) {
        Context context = MyApplication.getContext();
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(R.color.toast_text));
        view.setBackgroundResource(R.color.toast_bg);
        // setPadding and setCompoundDrawablePadding take pixels, so this spacing looks smaller on
        // denser screens.
        view.setCompoundDrawablePadding(12);
        view.setPadding(24, 16, 24, 16);
        // The icon is sized from the drawable's own dimensions; 0 leaves the other three sides
        // empty.
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 自测用：把一组id显示出来 */
    public static void showList(List<Integer> list) {
        Toast.makeText(MyApplication.getContext(), String.valueOf(list), Toast.LENGTH_SHORT).show();
    }

    /** 毫秒时间 → "MM-dd HH:mm"，无法解析时为空 */
    public static String formatTime(String millis) {
        // Example: "", null and "12a" all return ""; any digit-only string is read as epoch
        // milliseconds.
        if (TextUtils.isEmpty(millis) || !TextUtils.isDigitsOnly(millis)) {
            return "";
        }
        // Only month, day, hour and minute are kept; the year is dropped.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }

    /** 服务器时间 "yyyy-MM-dd HH:mm:ss" → 毫秒字符串，无法解析时取当前时间 */
    public static String formatDate(String indate) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(indate).getTime());
        } catch (ParseException | NullPointerException e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }
}

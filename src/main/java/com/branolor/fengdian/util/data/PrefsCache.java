/*
 * Typed wrapper over SharedPreferences opened in private mode by file name: get picks the typed
 * getter from the runtime type of its default value, and put picks the setter from the value's
 * type, so a key must be read with a default of the same type it was written with.
 */
package com.branolor.fengdian.util.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.branolor.fengdian.MyApplication;

/**
 * SharedPreferences 读写：file 为文件名，值的类型由默认值/写入值决定
 */
public class PrefsCache {

    private static SharedPreferences prefs(String file) {
        return MyApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Object get(String file, String key, Object defaultValue) {
        SharedPreferences sp = prefs(file);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any other default, a String or null among them, falls through to getString.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after put already sees the new value.
        editor.apply();
    }
}

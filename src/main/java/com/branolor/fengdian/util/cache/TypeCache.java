/*
 * Persists the channel list as one Gson JSON string under a fixed key in its own preferences file;
 * saveTypes overwrites it whole and getTypes parses it back into GetTypesItem objects, isTop and
 * txtBlue included.
 */
package com.branolor.fengdian.util.cache;

import com.branolor.fengdian.model.bean.item.GetTypesItem;
import com.branolor.fengdian.util.data.PrefsCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 频道列表的缓存（含置顶状态），以 JSON 存在 SharedPreferences 中
 */
public class TypeCache {
    private static final String FILE = "TYPE_CACHE";
    private static final String KEY = "types";

    public static List<GetTypesItem> getTypes() {
        String json = (String) PrefsCache.get(FILE, KEY, "");
        // Nothing saved yet is reported as null, not as an empty list, so callers must check for
        // null.
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<GetTypesItem>>() {
        }.getType());
    }

    public static void saveTypes(List<GetTypesItem> types) {
        PrefsCache.put(FILE, KEY, new Gson().toJson(types));
    }
}

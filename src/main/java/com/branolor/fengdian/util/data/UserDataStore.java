/*
 * Stores the logged-in user's id, nickname and avatar URL under the "USER_DATA" file through
 * PrefsCache, and reads them back with defaults of 0 and "". The login state is derived from the
 * stored id alone, so save() is what logs a user in.
 */
package com.branolor.fengdian.util.data;

import android.content.Context;

import com.branolor.fengdian.model.bean.base.UsersAppBean;

/**
 * 保存登录用户：id 为 0 表示未登录
 */
public class UserDataStore {
    private static final String FILE = "USER_DATA";

    public static boolean isLogin() {
        return getUserId() != 0;
    }

    public static int getUserId() {
        // PrefsCache returns an Object, so the stored id must be an Integer; before any save this
        // falls back to 0, which isLogin reads as logged out.
        return (Integer) PrefsCache.get(FILE, "id", 0);
    }

    public static String getNickName() {
        return (String) PrefsCache.get(FILE, "nickName", "");
    }

    public static String getHeadImage() {
        return (String) PrefsCache.get(FILE, "headImage", "");
    }

    public static void save(UsersAppBean user) {
        // A null user leaves all three keys unchanged, so the previous login survives.
        if (user == null) {
            return;
        }
        PrefsCache.put(FILE, "id", user.getId());
        PrefsCache.put(FILE, "nickName", user.getNickName());
        // A null avatar URL is stored as "", matching getHeadImage's default, so readers can test
        // with TextUtils.isEmpty.
        PrefsCache.put(FILE, "headImage", user.getHeadImage() == null ? "" : user.getHeadImage());
    }

    public static void saveHeadImage(Context context, String headImage) {
        // Overwrites only the avatar URL; the id and nickname keep their stored values.
        PrefsCache.put(FILE, "headImage", headImage);
    }
}

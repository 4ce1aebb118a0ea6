package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 第三方登录 SDK 的替身（a stand-in for the third-party sign-in SDK）：不做真实登录，
 * 为每个平台给出本机安装固定的随机 open id（存在 SharedPreferences 中）。
 */
public class SignInClient {

    public static String getOpenId(Context context, String platform) {
        SharedPreferences prefs = context.getSharedPreferences("signin_stub", Context.MODE_PRIVATE);
        String openId = prefs.getString(platform, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            prefs.edit().putString(platform, openId).apply();
        }
        return openId;
    }
}

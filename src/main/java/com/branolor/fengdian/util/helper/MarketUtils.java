package com.branolor.fengdian.util.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开应用市场的详情页
 */
public class MarketUtils {

    /**
     * @param marketPkg 指定的应用市场包名，为空时由系统选择
     */
    public static void openAppMarket(Context context, String pkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            // With a package set, only that store app can take the intent; if it is missing,
            // startActivity throws ActivityNotFoundException, which is not caught here.
            intent.setPackage(marketPkg);
        }
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from such a context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

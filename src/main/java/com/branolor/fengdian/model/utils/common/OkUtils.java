/*
 * Guards for network calls and async callbacks: checkNetState reports whether an active network is
 * connected, and the two live checks tell whether an activity or fragment can still take UI
 * updates.
 */
package com.branolor.fengdian.model.utils.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * 网络状态与页面存活的判断
 */
public class OkUtils {

    public static boolean checkNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isActivityLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentLive(Activity activity, Fragment fragment) {
        // The host activity must be alive as well, so a fragment in a finishing activity counts as
        // gone.
        return isActivityLive(activity) && fragment != null && fragment.isAdded() && !fragment.isDetached();
    }
}

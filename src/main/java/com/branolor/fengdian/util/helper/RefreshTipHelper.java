/*
 * Shows a short message on a tip TextView after a refresh, saying how many items arrived or that
 * none did. The view hides itself again two seconds later.
 */
package com.branolor.fengdian.util.helper;

import android.view.View;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.util.AppLog;

/**
 * 刷新完成后在列表顶部短暂显示更新了多少条
 */
public class RefreshTipHelper {

    public static void showTip(final TextView tipView, int count, String tag) {
        AppLog.log(tag, "refresh count--->" + count);
        if (count > 0) {
            // A positive count fills the refresh_tip_count format, for example 5 gives that string
            // with 5 inserted; zero or negative counts use refresh_tip_none.
            tipView.setText(tipView.getContext().getString(R.string.refresh_tip_count, count));
        } else {
            tipView.setText(R.string.refresh_tip_none);
        }
        tipView.setVisibility(View.VISIBLE);
        // The view is hidden through its own message queue after 2000 ms, so the caller does not
        // need a handler.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 2000);
    }
}

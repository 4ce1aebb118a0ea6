/*
 * Placeholder search screen: start passes only a title resource id, which onCreate sets as the
 * window title.
 */
package com.branolor.fengdian.controller.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 搜索界面：目前只是一个带标题的空白页面
 */
public class SearchActivity extends Activity {
    private static final String TITLE = "title";

    /**
     * @param key 搜索词，页面暂不使用
     */
    public static void start(Context context, int titleRes, String key) {
        // The search key is not put into the intent, so only the title reaches this screen.
        context.startActivity(new Intent(context, SearchActivity.class).putExtra(TITLE, titleRes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getIntExtra(TITLE, 0));
    }
}

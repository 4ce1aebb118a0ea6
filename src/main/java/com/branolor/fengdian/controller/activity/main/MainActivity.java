/*
 * Bottom-tab host that builds the four fragments once and adds them all to one container, showing
 * only the current one. A tab click hides the current fragment, shows the clicked one and recolors
 * the tabs. The fragments and tabs arrays share an index, so tab i always maps to fragment i.
 */
package com.branolor.fengdian.controller.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.branolor.fengdian.R;
import com.branolor.fengdian.controller.fragment.CollectionFragment;
import com.branolor.fengdian.controller.fragment.FocusFragment;
import com.branolor.fengdian.controller.fragment.MineFragment;
import com.branolor.fengdian.controller.fragment.NewsFragment;

/**
 * 主页面：底部四个标签（新闻、聚焦、收藏、我的），四个 fragment 只添加一次，切换时显示/隐藏
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private NewsFragment newsFragment;
    private Fragment[] fragments;
    private TextView[] tabs;
    /**
     * Index into fragments and tabs of the page now shown; starts at 0, the news tab.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的 fragment，每次重新添加
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        newsFragment = NewsFragment.newInstance("", "");
        fragments = new Fragment[]{newsFragment, FocusFragment.newInstance("", ""),
                CollectionFragment.newInstance("", ""), MineFragment.newInstance("", "")};
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_news), (TextView) findViewById(R.id.tab_focus),
                (TextView) findViewById(R.id.tab_collection), (TextView) findViewById(R.id.tab_mine)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Adding all four up front keeps each fragment's state across switches, and only the
            // current index is left visible.
            transaction.add(R.id.main_container, fragments[i]);
            if (i != current) {
                transaction.hide(fragments[i]);
            }
            tabs[i].setOnClickListener(this);
        }
        transaction.commit();
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are matched by view identity, and a click on the already selected tab is
            // ignored. Example: with current 0, a click on tabs[2] hides the news fragment, shows
            // fragments[2], sets current to 2 and recolors tab 2 blue.
            if (tabs[i] == v && i != current) {
                getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[i]).commit();
                current = i;
                updateTabs();
                newsFragment.resetPlusAnimation(this);
            }
        }
    }

    // 选中的标签为蓝色，其它为灰色
    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == current ? R.color.main_blue : R.color.text_gray));
        }
    }
}

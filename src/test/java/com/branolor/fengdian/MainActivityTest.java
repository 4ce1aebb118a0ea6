/*
 * Checks MainActivity's bottom bar, which shows one of four tab fragments and hides the others,
 * and the news tab's channel pages, where a tap opens the detail screen with the channel as its
 * type and marks the row read. Both tests only start the app through AppRule and read fragments
 * from the fragment managers.
 */
package com.branolor.fengdian;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.controller.fragment.list.NewsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's four tabs, and the news tab's channel list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void startsOnNewsAndTheBarSwitchesTabs() {
        MainActivity activity = AppRule.startApp();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        // The four tab fragments are all added at start, in this order.
        assertEquals("[NewsFragment, FocusFragment, CollectionFragment, MineFragment]", tabs.stream()
                .map(f -> f.getClass().getSimpleName()).collect(java.util.stream.Collectors.toList()).toString());
        assertFalse(tabs.get(0).isHidden());
        assertTrue(tabs.get(1).isHidden() && tabs.get(2).isHidden() && tabs.get(3).isHidden());

        TextView news = activity.findViewById(R.id.tab_news);
        TextView mine = activity.findViewById(R.id.tab_mine);
        // The selected colour is taken from the news tab while it is selected, so after the click
        // it must have moved to the mine tab.
        int selected = news.getCurrentTextColor();
        mine.performClick();
        AppRule.idle();
        assertTrue(tabs.get(0).isHidden());
        assertFalse(tabs.get(3).isHidden());
        assertEquals(selected, mine.getCurrentTextColor());
        assertNotEquals(selected, news.getCurrentTextColor());
    }

    @Test
    public void newsTabListsItsChannelAndATapOpensTheDetail() {
        MainActivity activity = AppRule.startApp();
        NewsListFragment list = null;
        // The channel page being shown is the child fragment whose user-visible hint is set.
        for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) list = (NewsListFragment) f;
        }
        assertEquals(3, list.adapter.getData().size()); // channel 1001
        list.listView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The type extra carries the channel number as a string.
        assertEquals("1001", intent.getStringExtra("type"));
        assertTrue(list.adapter.getData().get(0).isRead());
    }
}

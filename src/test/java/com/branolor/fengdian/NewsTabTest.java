/*
 * Robolectric tests of the News tab in MainActivity. The channel tabs are built from the server's
 * types and from what TypeCache and PrefsCache hold before start. They also cover the plus popup
 * for picking and editing channels, the search hint, tab reselection, the plus icon and offline
 * start. tabs() reads the title row the tab layout builds, and click() finds a view by its text
 * and taps its nearest clickable ancestor, then idles so results land before the next assertion.
 */
package com.branolor.fengdian;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.controller.activity.search.SearchActivity;
import com.branolor.fengdian.controller.fragment.NewsFragment;
import com.branolor.fengdian.controller.fragment.list.NewsListFragment;
import com.branolor.fengdian.model.bean.item.GetTypesItem;
import com.branolor.fengdian.util.cache.TypeCache;
import com.branolor.fengdian.util.data.PrefsCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The News tab inside MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * Supplies the server and startApp used below.
     */
    @Rule
    public AppRule app = new AppRule();

    private static List<String> tabs(MainActivity a) {
        // Child 0 of tl_news is the row holding one TextView per page title.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tl_news)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static ViewPager pager(MainActivity a) {
        return (ViewPager) a.findViewById(R.id.vp_news);
    }

    /** Taps the clickable view showing this text (laid out first, as a frame would). */
    private static void click(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used, and a text with no match fails with an index error.
        View view = found.get(0);
        // The matched text often sits in a child without a listener, so the walk climbs to the
        // ancestor that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRule.idle();
    }

    private static PopupWindow openPopup(MainActivity a) {
        a.findViewById(R.id.plus_img).performClick();
        AppRule.idle();
        // The popup is not reachable from the activity's views, so the application shadow's latest
        // popup is read instead.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void channelsFromServerBecomeTabsWhosePagesListAndOpenNews() {
        int id = app.server.publishNews(6, "海上风电新纪录");
        MainActivity a = AppRule.startApp();
        assertEquals(Arrays.asList("推荐", "标签", "风电", "光伏"), tabs(a));
        click(a.findViewById(R.id.tl_news), "风电");
        // 风电 is third in the tab list, so the pager moves to index 2.
        assertEquals(2, pager(a).getCurrentItem());
        click(pager(a), "海上风电新纪录");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail is told which news to show through the "newsId" string extra.
        assertEquals(String.valueOf(id), next.getStringExtra("newsId"));
    }

    @Test
    public void hintShowsHotKeysAndTapOpensSearch() {
        MainActivity a = AppRule.startApp();
        EditText search = (EditText) a.findViewById(R.id.search_et);
        // The hint lists the hot keys joined by " | ".
        assertEquals("风电 | 光伏 | 储能 | 海上风电 | 碳中和 | 氢能 | 特高压 | 风机叶片", search.getHint().toString());
        search.performClick();
        assertEquals("搜索", AppRule.nextActivity(a, SearchActivity.class).getTitle().toString());
    }

    @Test
    public void pickingChannelInPopupSelectsItsTab() {
        MainActivity a = AppRule.startApp();
        PopupWindow popup = openPopup(a);
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "光伏");
        assertFalse(popup.isShowing());
        // 光伏 is fourth in the tab list, giving pager index 3.
        assertEquals(3, pager(a).getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tl_news).getVisibility());
    }

    @Test
    public void editedChannelsRebuildTabsAndSurviveRestart() {
        MainActivity a = AppRule.startApp();
        PopupWindow popup = openPopup(a);
        click(popup.getContentView(), "编辑");
        // In edit mode, a tap moves a channel between the top group and the other group.
        click(popup.getContentView(), "风电");   // top → other
        click(popup.getContentView(), "氢能");   // other → top
        click(popup.getContentView(), "完成");
        assertFalse(popup.isShowing());
        List<String> edited = Arrays.asList("推荐", "标签", "光伏", "氢能");
        // 风电 leaves the tabs and 氢能 is appended after 光伏. The pager then returns to the first
        // page.
        assertEquals(edited, tabs(a));
        assertEquals(0, pager(a).getCurrentItem());
        // A fresh start shows the same list, so the edit is stored, not kept only in this
        // activity.
        assertEquals(edited, tabs(AppRule.startApp()));
    }

    @Test
    public void reselectingTabScrollsItsListToTop() {
        MainActivity a = AppRule.startApp();
        click(a.findViewById(R.id.tl_news), "风电");
        NewsListFragment page = null;
        // The news fragment is the first one in MainActivity's manager. Its visible page is the
        // child whose user-visible hint is set.
        NewsFragment news = (NewsFragment) a.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                page = (NewsListFragment) f;
            }
        }
        LinearLayoutManager layout = (LinearLayoutManager) page.listView.getLayoutManager();
        page.listView.scrollToPosition(12);
        // Idling lets the scroll and layout happen before the first visible position is read.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        click(a.findViewById(R.id.tl_news), "风电");
        // The longer idle gives the scroll back to the top time to finish before position 0 is
        // checked.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void switchingMainTabResetsPlusIcon() {
        MainActivity a = AppRule.startApp();
        View plus = a.findViewById(R.id.plus_img);
        // No animation is set before the main tab changes; switching to the focus tab sets one on
        // the plus icon.
        assertNull(plus.getAnimation());
        a.findViewById(R.id.tab_focus).performClick();
        assertNotNull(plus.getAnimation());
    }

    @Test
    public void offlineWarnsAndLoadsWhenShownAgainOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = AppRule.startApp();
        assertEquals("请检查网络连接", AppRule.latestToast());
        // Offline, no channels load, so the tab row stays empty and the plus icon opens no popup.
        assertEquals(0, tabs(a).size());
        a.findViewById(R.id.plus_img).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // 有网后再回到新闻页：缓存为空，重新加载频道
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.tab_focus).performClick();
        a.findViewById(R.id.tab_news).performClick();
        AppRule.idle();
        // Leaving and re-entering the News tab while online loads the four server channels.
        assertEquals(4, tabs(a).size());
    }

    @Test
    public void sameIdsInAnotherOrderCountAsUpdateAndCachedPinsCarryOver() {
        // The cache holds ids in reverse order, with 1 as the third argument only on 氢能 and 推荐.
        TypeCache.saveTypes(Arrays.asList(new GetTypesItem(9, "氢能", 1), new GetTypesItem(8, "储能", 0),
                new GetTypesItem(7, "光伏", 0), new GetTypesItem(6, "风电", 0),
                new GetTypesItem(1002, "标签", 0), new GetTypesItem(1001, "推荐", 1)));
        // The server's four tabs keep their order, and 氢能, flagged in the cache, is added after
        // them.
        assertEquals(Arrays.asList("推荐", "标签", "风电", "光伏", "氢能"), tabs(AppRule.startApp()));
    }

    @Test
    public void cachedChannelsWithNoneOnTopStillStartAndTakeTheServersTabs() {
        // The SplashActivity flag is stored as false before start, and the cache holds only 风电
        // with 0 as the third argument.
        PrefsCache.put("SplashActivity", "SplashActivity", false);
        TypeCache.saveTypes(Arrays.asList(new GetTypesItem(6, "风电", 0)));
        assertEquals(Arrays.asList("推荐", "标签", "风电", "光伏"), tabs(AppRule.startApp()));
    }

    @Test
    public void guideChoicePinsChannelsOverCachedPinsOnce() {
        PrefsCache.put("GUIDE_NEWS_TYPE_IDS", "guide_news_type_ids", "8,9");
        TypeCache.saveTypes(Arrays.asList(new GetTypesItem(7, "光伏", 1)));
        // The guide ids 8 and 9 become 储能 and 氢能 after 推荐. They replace the cached 光伏 flagged with
        // 1.
        assertEquals(Arrays.asList("推荐", "储能", "氢能"), tabs(AppRule.startApp()));
        // The result is "" rather than the default "x", so the key is still there but emptied
        // after its one use.
        assertEquals("", PrefsCache.get("GUIDE_NEWS_TYPE_IDS", "guide_news_type_ids", "x"));
    }
}

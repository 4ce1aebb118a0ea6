/*
 * Tests FocusFragment and FocusPresenter, which merge pages from the server with a per-channel
 * NewsCache, mostly by reading the adapter's data rather than views. The cache for channel 6 is
 * cleared before each test because its database outlives a test. The network helper swaps the
 * active network on the shadow ConnectivityManager and returns the previous one, so a test can
 * open the tab offline, reading only the cache, and then go online again. Pages hold 15 items and
 * run newest tid first.
 */
package com.branolor.fengdian;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.controller.fragment.FocusFragment;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.presenter.FocusPresenter;
import com.branolor.fengdian.util.data.NewsCache;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.view.adapter.main.list.NewsAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The focus tab (channel 6, tids 6..40 on the stand-in server) inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;
    private FocusFragment focus;

    @Before
    public void clearCache() {
        NewsCache.clearNews(6); // the cache's database outlives a test
    }

    /** Starts the app and clicks the 聚焦 tab. */
    private void open() {
        activity = AppRule.startApp();
        activity.findViewById(R.id.tab_focus).performClick();
        AppRule.idle();
        // Index 1 is the focus tab, since MainActivity adds News, Focus, Collection and Mine in
        // that order.
        focus = (FocusFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    private List<ItemsBean> shown() {
        return focus.adapter.getData();
    }

    private String text(int id) {
        return ((TextView) focus.getView().findViewById(id)).getText().toString();
    }

    /** Caches count items from fromTid down; their ids differ from their tids, as a server's may. */
    private static void cache(int fromTid, int count) {
        List<ItemsBean> items = new ArrayList<>();
        // Example: cache(10, 2) stores tids 10 and 9 with ids 1010 and 1009 and titles "缓存10" and
        // "缓存9".
        for (int t = fromTid; t > fromTid - count; t--) items.add(new ItemsBean(t + 1000, t, 0, "缓存" + t, "源", "", "", false));
        NewsCache.saveNews(items, 6);
    }

    /** Sets the active network (null: offline), returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The previous network is returned so a test that started offline can put the same one
        // back.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    @Test
    public void firstShowLoadsOnePageAndCachesIt() {
        open();
        // The first page is tids 40 down to 26, and the cache's min and max follow exactly that
        // page.
        assertEquals(15, shown().size());
        assertEquals(40, shown().get(0).getTid());
        assertEquals(26, shown().get(14).getTid());
        assertEquals(26, NewsCache.getMinId(6));
        assertEquals(40, NewsCache.getMaxId(6));
    }

    @Test
    public void pullDownPutsNewerItemsOnTopOnlyWhenTheServerHasThem() throws Exception {
        open();
        focus.onRefresh(null);
        AppRule.idle();
        assertEquals(15, shown().size());
        assertEquals("暂无更新", text(R.id.tip));

        // Publishing adds one item to channel 6 above the newest tid the list holds.
        app.server.publishNews(6, "新发布");
        focus.onRefresh(null);
        AppRule.idle();
        assertEquals("新发布", shown().get(0).getTitle());
        assertEquals("为您更新了1条内容", text(R.id.tip));
        // The refresh time is both shown and stored under the key of the fragment's class name
        // plus its channel.
        assertTrue(text(R.id.refresh_time_tv).length() > 6);
        assertNotEquals("", PrefsCache.get("refreshTime", "FocusFragment6", ""));

        // items under a maxid that is not newer are neither added nor counted
        app.answer("GetNewsBySite", "{\"status\":{\"code\":200,\"message\":\"ok\"},\"data\":{\"maxid\":41,\"items\":[{\"id\":39,\"tid\":39}]}}");
        // The list already tops out at the published item, so maxid 41 is not newer and tid 39 is
        // already in the list.
        focus.onRefresh(null);
        AppRule.idle();
        assertEquals("暂无更新", text(R.id.tip));
    }

    @Test
    public void pullUpAsksTheServerAtTheCacheEndAndTheCacheInsideTheRange() {
        open();
        // Online, loading more fetches the next 15 from the server, tids 25 down to 11.
        focus.onLoadMore(null);
        AppRule.idle();
        assertEquals(30, shown().size());
        assertEquals(11, shown().get(29).getTid());

        cache(10, 2); // the cache now reaches below the list
        // No idle is needed: items already in the cache are appended straight away, here tids 10
        // and 9 making 32 rows.
        focus.onLoadMore(null);
        assertEquals(32, shown().size());
        assertEquals("缓存10", shown().get(30).getTitle());
    }

    @Test
    public void offlineReadsTheCacheAndADragDownEndsWithTheNetworkToast() {
        // Caches tids 100 down to 81, twenty items.
        cache(100, 20);
        network(null);
        open();
        assertEquals(100, shown().get(0).getTid());
        assertEquals(15, shown().size());
        // Offline, loading more reads the 5 cached items left, without touching the network.
        focus.onLoadMore(null);
        assertEquals(20, shown().size());

        View layout = focus.getView().findViewById(R.id.mRefreshLayout);
        Object before = ShadowToast.getLatestToast();
        // A real drag from y 20 to y 300 goes through the layout's touch handling instead of
        // calling onRefresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
        // A new toast must have been made by this drag, not one left from opening the tab.
        assertNotSame(before, ShadowToast.getLatestToast());
        assertEquals("请检查网络连接", AppRule.latestToast());
        assertEquals(View.GONE, focus.getView().findViewById(R.id.refresh_time_tv).getVisibility());
    }

    @Test
    public void tapOpensTheDetailAndMarksTheItemRead() {
        open();
        RecyclerView list = focus.getView().findViewById(R.id.elec_fragment_focus_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // newsId carries the tid 40 of the first row as a string.
        assertEquals("40", intent.getStringExtra("newsId"));
        assertTrue(shown().get(0).isRead());
        // The read flag is written to the cache as well as to the row in memory.
        assertTrue(NewsCache.getNews(6).get(0).isRead());
    }

    @Test
    public void resetAnswerClearsTheChannelCache() {
        cache(9999, 1); // the server has since restarted below this tid
        NetworkInfo online = network(null);
        open(); // holds maxid 9999 from the cache
        network(online);
        // The refresh asks with maxid 9999 from the cache; the test expects the server's answer to
        // leave channel 6's cache empty.
        focus.onRefresh(null);
        AppRule.idle();
        assertTrue(NewsCache.getNews(6).isEmpty());
    }

    @Test
    public void errorAnswerShowsTheServerMessage() throws Exception {
        open();
        // A 503 status with a message is shown as that message in a toast.
        app.answer("GetNewsBySite", "{\"status\":{\"code\":503,\"message\":\"服务维护中\"},\"data\":{\"items\":[]}}");
        focus.onLoadMore(null);
        AppRule.idle();
        assertEquals("服务维护中", AppRule.latestToast());
    }

    @Test
    public void pullUpAfterAnOfflineStartReadsTheCacheByTidWhenIdsDiffer() {
        // Caches tids 100 down to 56; opening offline shows 100 to 86.
        cache(100, 45);
        NetworkInfo online = network(null);
        open();
        network(online);
        // Back online, each load more must continue from tid 85 and then 70, not from id 1086, so
        // the 45 cached items come out in order.
        focus.onLoadMore(null);
        focus.onLoadMore(null);
        AppRule.idle();
        assertEquals(45, shown().size());
        for (int i = 0; i < 45; i++) assertEquals("缓存" + (100 - i), shown().get(i).getTitle());
    }

    @Test
    public void channel1001AsksForOneToFiveItems() {
        // Ten items give channel 1001 more than the five-item limit being checked.
        for (int i = 0; i < 10; i++) app.server.publishNews(1001, "推荐" + i);
        open();
        NewsAdapter adapter = new NewsAdapter(activity, 1001);
        // A second presenter for channel 1001 reuses the focus fragment as its views but fills its
        // own adapter.
        new FocusPresenter(new CompositeSubscription(), focus, adapter, focus, 1001).loadData();
        AppRule.idle();
        int size = adapter.getData().size();
        assertTrue(size >= 1 && size <= 5);
    }
}

/*
 * Covers two shared pieces: a follow that the server refuses on NewsDetailActivity, and
 * NewsCache's per-channel id range, paging by key, read flags and clearing. The cache test uses
 * channels 96 and 97 so it can check that writes and clears to one channel leave the other alone.
 */
package com.branolor.fengdian;

import android.widget.TextView;

import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.util.data.NewsCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared rules the screens rest on: BasePresenter.hasError and NewsCache's id range and paging. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aRefusedFollowShowsTheServerMessageAndCallsNothingBack() {
        // logged out, the server refuses with 401: hasError shows its message and the button stays
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new android.content.Intent().putExtra("newsId", String.valueOf(app.server.publishNews(6, "新闻")))).setup().get();
        // The detail screen opens on a news just published in channel 6, with no user logged in.
        AppRule.idle();
        TextView follow = (TextView) activity.findViewById(R.id.detail_follow);
        follow.performClick();
        AppRule.idle();
        assertEquals("请先登录", AppRule.latestToast());
        // The button label stays "关注" because no success callback ran.
        assertEquals("关注", follow.getText().toString());
    }

    private static List<ItemsBean> items(int fromTid, int toTid) {
        List<ItemsBean> items = new ArrayList<>();
        for (int tid = fromTid; tid >= toTid; tid--) {
            // Here id equals tid, so paging by either gives the same rows.
            items.add(new ItemsBean(tid, tid, 0, "新闻" + tid, "", "", "", false));
        }
        return items;
    }

    @Test
    public void newsCachePagesNewestFirstPerChannelAfterTheKey() {
        // Both channels are cleared first because the cache's database outlives a test.
        NewsCache.clearNews(96);
        NewsCache.clearNews(97);
        NewsCache.saveNews(items(40, 11), 96);
        NewsCache.saveNews(items(90, 80), 97);
        NewsCache.saveNews(items(12, 10), 96); // saved again: no duplicates
        // The overlapping saves leave 31 distinct tids, 40 down to 10.
        assertEquals(40, NewsCache.getMaxId(96));
        assertEquals(10, NewsCache.getMinId(96));

        List<ItemsBean> first = NewsCache.getNews(96);
        assertEquals(15, first.size());
        assertEquals(40, first.get(0).getTid());
        assertEquals(26, first.get(14).getTid());
        // getMoreNews pages strictly below the key: after tid 26 it returns 25 down to 11.
        List<ItemsBean> next = NewsCache.getMoreNews(96, 26);
        assertEquals(25, next.get(0).getTid());
        assertEquals(15, next.size());
        // getCachedNews continues after the last item of the given page, tid 11, leaving only tid
        // 10.
        List<ItemsBean> rest = NewsCache.getCachedNews(96, next);
        assertEquals(1, rest.size());
        assertEquals(10, rest.get(0).getTid());

        // Tid 39 is the second row, so only index 1 turns read.
        NewsCache.saveReadNews(39, 96);
        assertTrue(NewsCache.getNews(96).get(1).isRead());
        assertFalse(NewsCache.getNews(96).get(0).isRead());
        NewsCache.clearNews(96);
        assertTrue(NewsCache.getNews(96).isEmpty());
        // Clearing channel 96 leaves channel 97's range untouched.
        assertEquals(90, NewsCache.getMaxId(97));
    }
}

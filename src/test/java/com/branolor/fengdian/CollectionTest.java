/*
 * Drives the 收藏 tab of MainActivity against the per-test server from AppRule: each test logs a
 * user in, adds collections straight through ElecApiClient, opens the tab, then checks rows, the
 * empty card, edit mode and deletion both in the views and on the server. The activity and
 * fragment fields are set by open(), so every view helper needs open() first, while collect and
 * serverIds talk to the server directly. Rows are read after forcing a measure and layout, because
 * RecyclerView only creates children once laid out. Offline cases clear the active network on the
 * shadow ConnectivityManager.
 */
package com.branolor.fengdian;

import android.app.Dialog;
import android.app.Instrumentation;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.controller.fragment.CollectionFragment;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.model.bean.base.ItemsBean;
import com.branolor.fengdian.util.data.PrefsCache;
import com.branolor.fengdian.view.pull.PullToRefreshLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collection tab inside MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * A fresh server per test means collections made in one test never show up in another.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * These are the titles the server holds for news ids 1, 2 and 3: collecting 1 and 2 lists N2
     * above N1, and deleting 2 and 4 out of 1..4 leaves N3 and N1.
     */
    private static final String N1 = "国家能源局发布一季度可再生能源数据", N2 = "新能源装机容量首次超过火电", N3 = "一文读懂绿电交易规则";
    private MainActivity activity;
    private CollectionFragment fragment;

    /**
     * Each add blocks until the server answers, so the ids are stored in call order; the tab lists
     * the latest first, so collect(1, 2, 3, 4) shows rows holding 4, 3, 2, 1.
     */
    private void collect(int... ids) {
        for (int id : ids) {
            ElecApiClient.getElecCollection().onElecAddCollectionResult(ElecApiClient.buildElecAddCollectionUrl(id)).toBlocking().first();
        }
    }

    /**
     * Reads page 1 from the server without the UI, so a test can confirm what a delete really
     * removed; ids come back newest first.
     */
    private List<Integer> serverIds() {
        return ElecApiClient.getElecCollection().onElecGetCollectionsResult(ElecApiClient.buildElecGetCollectionsUrl(1))
                .toBlocking().first().getData().getList().stream().map(ItemsBean::getId).collect(Collectors.toList());
    }

    /** Starts the app and clicks the 收藏 tab. */
    private void open() {
        // Calling open() again builds a new activity and fragment, which is how a test reloads
        // after switching users.
        activity = AppRule.startApp();
        activity.findViewById(R.id.tab_collection).performClick();
        AppRule.idle();
        // The fragment is picked by type, so this does not depend on the tab fragments' order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectionFragment) fragment = (CollectionFragment) f;
        }
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private RecyclerView list() {
        RecyclerView rv = (RecyclerView) view(R.id.rv_collection);
        // With both sides EXACTLY 4000, every row is laid out at once and getChildAt(i) matches
        // adapter position i.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY); // room for every row
        rv.measure(size, size);
        rv.layout(0, 0, 4000, 4000);
        return rv;
    }

    /** Titles of the rows shown, top down. */
    private List<String> titles() {
        RecyclerView rv = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.collection_title)).getText().toString());
        }
        return titles;
    }

    private void tapRows(int... positions) {
        // list() lays the view out again before each tap, so the child index follows the current
        // rows even after earlier taps changed them.
        for (int p : positions) list().getChildAt(p).performClick();
    }

    private void click(int id) {
        view(id).performClick();
        AppRule.idle();
    }

    /** Clicks "确定" in the confirm dialog. */
    private Dialog ensure() {
        // The latest dialog is the confirm dialog that delete_icon opened; returning it lets a
        // test check it was dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_ensure).performClick();
        AppRule.idle();
        return dialog;
    }

    private int firstCheck() {
        return list().getChildAt(0).findViewById(R.id.collection_check).getVisibility();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The empty card counts as shown only when the footer is visible and the list container is
     * gone together.
     */
    private boolean cardShown() {
        return view(R.id.history_record_footer).getVisibility() == View.VISIBLE
                && view(R.id.collection_container).getVisibility() == View.GONE;
    }

    @Test
    public void loggedOutOrEmptyShowsTheCardElseTheUsersCollections() {
        // Logged out, the tab shows the card rather than a list.
        open();
        assertTrue(cardShown());

        app.login("c1");
        collect(1, 2);
        open();
        assertEquals(List.of(N2, N1), titles());
        assertFalse(cardShown());

        // A new openid creates a user with no collections, so the card is back.
        app.login("c2");
        open();
        assertTrue(cardShown());
    }

    @Test
    public void pullDownReloadsTheFirstPageAndOfflineOnlyEnds() {
        app.login("c1");
        collect(1);
        open();
        // Collected after the tab loaded, so only the refresh can bring id 2 in; the tip then
        // counts the two rows of the reloaded first page.
        collect(2);
        PullToRefreshLayout layout = (PullToRefreshLayout) view(R.id.mRefreshLayout);
        fragment.onRefresh(layout);
        AppRule.idle();
        assertEquals(List.of(N2, N1), titles());
        assertEquals("为您更新了2条内容", text(R.id.tip));

        // With no active network nothing is posted, so the toast and the tip are checked without
        // idling.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fragment.onRefresh(layout);
        assertEquals("请检查网络连接", AppRule.latestToast());
        assertEquals("暂无更新", text(R.id.tip));
    }

    @Test
    public void pullUpAppendsTheNextPageAndStopsPastTheLast() {
        app.login("c1");
        // Twelve collections fill a first page of 10 and leave 2 for the next.
        collect(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        open();
        assertEquals(10, titles().size());
        PullToRefreshLayout layout = (PullToRefreshLayout) view(R.id.mRefreshLayout);
        fragment.onLoadMore(layout);
        AppRule.idle();
        // Index 11 is the last row, id 1, the oldest collection.
        assertEquals(N1, titles().get(11));
        // A third page does not exist, so loading more again leaves 12 rows.
        fragment.onLoadMore(layout);
        AppRule.idle();
        assertEquals(12, titles().size());
    }

    @Test
    public void editEntersAndCancelLeavesEditModeButOfflineOnlyToasts() {
        app.login("c1");
        collect(1);
        open();
        // The header's right text toggles edit mode, showing the delete icon and each row's check
        // box.
        click(R.id.elec_rv_head_right_tv);
        assertEquals("取消", text(R.id.elec_rv_head_right_tv));
        assertEquals(View.VISIBLE, view(R.id.delete_icon).getVisibility());
        assertEquals(View.VISIBLE, firstCheck());
        click(R.id.elec_rv_head_right_tv);
        assertEquals("编辑", text(R.id.elec_rv_head_right_tv));
        assertEquals(View.GONE, view(R.id.delete_icon).getVisibility());
        assertEquals(View.GONE, firstCheck());

        // Offline, the toggle only toasts and the header keeps "编辑".
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.elec_rv_head_right_tv);
        assertEquals("编辑", text(R.id.elec_rv_head_right_tv));
        assertEquals("请检查网络连接", AppRule.latestToast());
    }

    @Test
    public void deletesExactlyTheSelectedRows() {
        app.login("c1");
        collect(1, 2, 3, 4);
        open();
        click(R.id.elec_rv_head_right_tv);
        // Deleting with nothing selected stops at a toast, before any dialog.
        click(R.id.delete_icon);
        assertEquals("请先选择要删除的收藏", AppRule.latestToast());

        // A second tap on a row unselects it.
        tapRows(2, 1, 0, 1); // rows hold ids 4,3,2,1: picks 2, 3, 4, then drops 3
        click(R.id.delete_icon);
        // After a successful delete the confirm dialog is closed.
        assertFalse(ensure().isShowing());
        assertEquals("删除成功", AppRule.latestToast());
        assertEquals(List.of(N3, N1), titles());
        // The server keeps ids 3 and 1, newest first, matching the rows.
        assertEquals(List.of(3, 1), serverIds());
    }

    @Test
    public void leavingEditModeClearsTheSelectionAndDeletingAllShowsTheCard() {
        app.login("c1");
        collect(1);
        open();
        click(R.id.elec_rv_head_right_tv);
        // Select the only row, then leave and re-enter edit mode; the selection must be gone, so
        // delete toasts again.
        tapRows(0);
        click(R.id.elec_rv_head_right_tv);
        click(R.id.elec_rv_head_right_tv);
        click(R.id.delete_icon);
        assertEquals("请先选择要删除的收藏", AppRule.latestToast());

        tapRows(0);
        click(R.id.delete_icon);
        ensure();
        // Deleting every row empties the list and brings the card back.
        assertTrue(cardShown());
    }

    @Test
    public void aFailedDeleteClosesTheDialogAndKeepsTheRows() {
        app.login("c1");
        collect(1);
        open();
        click(R.id.elec_rv_head_right_tv);
        tapRows(0);
        click(R.id.delete_icon);
        // The stored user id is changed after the rows loaded, so only the delete request carries
        // the unknown id.
        PrefsCache.put("USER_DATA", "id", 999); // a user the server does not know
        // Even on failure the dialog closes, the server's message is toasted and the row stays.
        assertFalse(ensure().isShowing());
        assertEquals("请先登录", AppRule.latestToast());
        assertEquals(1, titles().size());
    }

    @Test
    public void anArticleCollectedOnTheDetailScreenShowsOnComingBack() {
        app.login("c1");
        collect(1);
        open();
        // Outside edit mode a tap opens the detail screen instead of selecting.
        tapRows(0);
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        collect(3); // collected there
        // Edit mode is entered first so the reload on resume can be seen to leave it.
        click(R.id.elec_rv_head_right_tv);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause comes before resume so the activity goes through the same lifecycle steps as
        // returning from the detail screen.
        instrumentation.callActivityOnPause(activity); // back to MainActivity: onResume reloads
        instrumentation.callActivityOnResume(activity);
        AppRule.idle();
        assertEquals(List.of(N3, N1), titles());
        // the reload also leaves edit mode
        assertEquals("编辑", text(R.id.elec_rv_head_right_tv));
        assertEquals(View.GONE, firstCheck());
    }
}

/*
 * Tests the 我的 tab's grid and the screens its cells open, against the per-test server. click()
 * finds a cell by its text and falls back to the portrait; choose() goes through the portrait's
 * dialog and returns the request started for a result, which a test then answers with
 * receiveResult. RecyclerViews are measured and laid out at a width of 480 before their children
 * are read, and login goes through AppRule so the server knows the user.
 */
package com.branolor.fengdian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.mine.CommnentActivity;
import com.branolor.fengdian.controller.activity.mine.FollowsActivity;
import com.branolor.fengdian.controller.activity.mine.HistoryActivity;
import com.branolor.fengdian.controller.activity.mine.LoginActivity;
import com.branolor.fengdian.controller.activity.mine.MediaPageActivity;
import com.branolor.fengdian.controller.activity.mine.MessAgeNoticeActivity;
import com.branolor.fengdian.model.api.elec.ElecApiClient;
import com.branolor.fengdian.util.data.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab inside MainActivity and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding and JPEG compression
public class MineTest {
    @Rule
    public AppRule app = new AppRule();

    private MainActivity activity;

    private static RecyclerView laidOut(RecyclerView rv, int height) {
        // OR-ing a size with EXACTLY gives the same spec as makeMeasureSpec as long as the size
        // fits below the mode bits, as 480 and 4000 do.
        rv.measure(480 | View.MeasureSpec.EXACTLY, height | View.MeasureSpec.EXACTLY);
        rv.layout(0, 0, 480, height);
        return rv;
    }

    private RecyclerView grid() {
        return laidOut(activity.findViewById(R.id.elec_fragment_mine_recycler_view), 4000);
    }

    private void open() {
        activity = AppRule.startApp();
        activity.findViewById(R.id.tab_mine).performClick();
        AppRule.idle();
    }

    /** Clicks the grid cell with this text (else the portrait) and runs what it posts. */
    private void click(String text) {
        RecyclerView rv = grid();
        // Child 0 is the portrait row, so its head image is the target whenever no other cell has
        // the text, as with "portrait".
        View cell = rv.getChildAt(0).findViewById(R.id.mine_head_image);
        for (int i = 1; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(text)) cell = rv.getChildAt(i);
        }
        cell.performClick();
        AppRule.idle();
    }

    private <T extends Activity> T open(String text, Class<T> screen) {
        click(text);
        return AppRule.nextActivity(activity, screen);
    }

    private void assertOpened(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Portrait → dialog button; returns the request the TakePhoto stand-in fired. */
    private IntentForResult choose(int button) {
        // "portrait" matches no cell text, so this clicks the head image.
        click("portrait");
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void gridHasThePortraitRowTwoHalfCellsAndFullRows() {
        open();
        RecyclerView rv = grid();
        List<String> texts = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            widths.add(rv.getChildAt(i).getWidth());
            if (i > 0) texts.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("我的评论", "我的关注", "消息通知", "媒体主页", "浏览历史", "账号与绑定", "评价我们"), texts);
        assertEquals(List.of(480, 238, 240, 480, 480, 480, 480, 480), widths); // 2px divider right of the left half
        assertEquals("点击登录", ((TextView) rv.findViewById(R.id.mine_head_name)).getText().toString());
    }

    @Test
    public void takenPhotoIsCompressedUploadedStoredAndShown() throws Exception {
        app.login("m1");
        open();
        // An 8 by 8 red bitmap is returned as the camera's "data" extra.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(choose(R.id.photo_take).intent, Activity.RESULT_OK,
                new Intent().putExtra("data", red));
        // The upload finishes off the main thread, so this polls up to 5 s until a head image URL
        // is stored.
        for (int i = 0; i < 100 && UserDataStore.getHeadImage().isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(100); // the upload callback posts the view update after storing
        AppRule.idle();

        String url = UserDataStore.getHeadImage();
        // The stored URL must point into the server's uploads path.
        assertTrue(url, url.startsWith(app.server.getBaseUrl() + "uploads/"));
        assertTrue(AppRule.shows(grid().findViewById(R.id.mine_head_image), Color.RED));
        byte[] jpeg = ElecApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The uploaded file starts with FF D8, the JPEG start-of-image marker, so the photo was
        // compressed to JPEG.
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(jpeg[0], jpeg[1]));
    }

    @Test
    public void unreadablePickFailsAndCancelledPhotoCancels() throws Exception {
        open();
        // A text file cannot decode as an image, so the pick must fail.
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        shadowOf(activity).receiveResult(choose(R.id.photo_pick).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        AppRule.idle();
        assertEquals("上传失败", AppRule.latestToast());

        // A cancelled result carries no intent at all.
        shadowOf(activity).receiveResult(choose(R.id.photo_take).intent, Activity.RESULT_CANCELED, null);
        AppRule.idle();
        assertEquals("已取消上传", AppRule.latestToast());
    }

    @Test
    public void entriesOpenTheirScreensCommentsAndNoticesOnlyWhenLoggedIn() {
        open();
        // Logged out, comments stop at a toast and notices open nothing, while follows and the
        // media page open either way.
        click("我的评论");
        assertEquals("请先登录", AppRule.latestToast());
        click("消息通知");
        assertNull(shadowOf(activity).getNextStartedActivity());
        click("我的关注");
        assertOpened(FollowsActivity.class);
        click("媒体主页");
        assertOpened(MediaPageActivity.class);
        app.login("m1");
        click("我的评论");
        assertOpened(CommnentActivity.class);
        click("消息通知");
        assertOpened(MessAgeNoticeActivity.class);

        // Rating opens a VIEW intent on the market page for the app's package.
        click("评价我们");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.branolor.fengdian", market.getDataString());
    }

    private void visit(int from, int to) {
        // Each detail fetch by a logged-in user adds one row to that user's history on the server.
        for (int id = from; id <= to; id++) ElecApiClient.getElecNews().onElecGetNewsDetailResult(ElecApiClient.buildElecGetNewsDetailUrl(id)).toBlocking().first();
    }

    private static RecyclerView rows(HistoryActivity history) {
        // A height of 300 lays out only part of the rows, so scrolling by 5000 reaches the end and
        // asks for the next page.
        return laidOut(history.findViewById(R.id.history_list), 300);
    }

    private static boolean emptyShown(HistoryActivity history) {
        return history.findViewById(R.id.history_empty).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyPagesOnPullUpAndStopsPastThePageTotal() {
        app.login("h1");
        visit(1, 20);
        open();
        HistoryActivity history = open("浏览历史", HistoryActivity.class);
        // Pages hold 10, so 20 visits make exactly two pages.
        assertEquals(10, rows(history).getAdapter().getItemCount());
        rows(history).scrollBy(0, 5000);
        AppRule.idle();
        assertEquals(20, rows(history).getAdapter().getItemCount());
        visit(21, 21); // the server now has a third page, past the pageTotal the app got
        rows(history).scrollBy(0, 5000);
        AppRule.idle();
        // The third page is not asked for, so the count stays at 20.
        assertEquals(20, rows(history).getAdapter().getItemCount());
    }

    @Test
    public void historyIsEmptyWithoutLoginOrRecords() {
        open();
        assertTrue(emptyShown(open("浏览历史", HistoryActivity.class)));
        // Without login the screen shows the empty view and toasts.
        assertEquals("用户未登录", AppRule.latestToast());
        app.login("h1");
        assertTrue(emptyShown(open("浏览历史", HistoryActivity.class)));
    }

    @Test
    public void clearDeletesTheListedHistory() {
        app.login("h1");
        visit(1, 3);
        open();
        HistoryActivity history = open("浏览历史", HistoryActivity.class);
        history.findViewById(R.id.history_clear).performClick();
        AppRule.idle();
        assertEquals(0, rows(history).getAdapter().getItemCount());
        assertTrue(emptyShown(history));
        // The server's count proves the clear reached it, not only the list.
        assertEquals(0, ElecApiClient.getElecClickHistory().onElecGetHistoryResult(ElecApiClient.buildElecGetHistoryUrl("1"))
                .toBlocking().first().getData().getCount());
    }

    @Test
    public void accountEntryLogsInByOpenIdAndCloses() {
        open();
        LoginActivity login = open("账号与绑定", LoginActivity.class);
        // Logged out, the bind button is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_bind_button).getVisibility());
        login.findViewById(R.id.login_button).performClick();
        AppRule.idle();
        assertTrue(UserDataStore.isLogin());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndStays() throws Exception {
        open();
        LoginActivity login = open("账号与绑定", LoginActivity.class);
        // The server is swapped after the screen is open, so the click's login request gets the
        // 404 answer.
        app.answer("LoginByOpenid", "{\"status\":{\"code\":404,\"message\":\"用户不存在\"},\"data\":null}");
        login.findViewById(R.id.login_button).performClick();
        AppRule.idle();
        assertEquals("用户不存在", AppRule.latestToast());
        assertFalse(UserDataStore.isLogin());
        // A refused login leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loggedInUserSeesAndAddsBindings() {
        app.login("b1");
        open();
        LoginActivity login = open("账号与绑定", LoginActivity.class);
        ListView list = login.findViewById(R.id.login_bindings);
        assertEquals(1, list.getCount());
        // The row reads the provider "test" that login() passes, two spaces, then the openid.
        assertEquals("test  b1", list.getItemAtPosition(0));
        login.findViewById(R.id.login_bind_button).performClick();
        AppRule.idle();
        assertEquals(2, list.getCount());
        // Binding adds a second row whose provider is "qq".
        assertTrue(list.getItemAtPosition(1).toString().startsWith("qq  "));
    }
}

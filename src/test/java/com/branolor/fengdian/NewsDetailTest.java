/*
 * Robolectric tests of the news detail screen against the AppRule server. Each test sets up server
 * state first, through publishNews or the blocking ElecApiClient calls, then opens
 * NewsDetailActivity the way a list does. It then checks the RecyclerView rows, the comment count,
 * the collect tag, the follow text, toasts and the loading dialog. The last test checks
 * DetailContentParser on its own.
 */
package com.branolor.fengdian;

import android.app.Activity;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;
import com.branolor.fengdian.controller.activity.mine.LoginActivity;
import com.branolor.fengdian.controller.activity.news.NewsDetailActivity;
import com.branolor.fengdian.model.bean.item.DetailContentModel;
import com.branolor.fengdian.presenter.NewsDetailPresenter;
import com.branolor.fengdian.utils.DetailContentParser;
import com.branolor.fengdian.view.adapter.news.detail.NewsDetailAdapter;
import com.branolor.fengdian.view.pull.PullToRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

import static com.branolor.fengdian.model.api.elec.ElecApiClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding for the article's pictures
public class NewsDetailTest {
    /**
     * Supplies login, answer and the server used below.
     */
    @Rule
    public AppRule app = new AppRule();
    /**
     * Kept so a test can later drive the lifecycle of the activity open() built, as the logged-out
     * collect test does.
     */
    private ActivityController<NewsDetailActivity> controller;

    /** Opens the detail as a news list does, through NewsDetailActivity.start. */
    private NewsDetailActivity open(int newsId) {
        // A plain set-up activity acts as the caller, so the Intent that start() fires is recorded
        // by its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailActivity.start(from, 0, "6", String.valueOf(newsId));
        // Building from the recorded Intent gives the activity the same extras a real launch would
        // carry. setup() runs create, start and resume.
        controller = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Lets the detail requests finish and post their results before the caller reads views.
        AppRule.idle();
        return controller.get();
    }

    /** Each row of the list as text: text/ad rows, "img URL", "name:content". */
    private static List<String> rows(NewsDetailActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.detail_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder rather than read from laid-out children.
            // Rows off screen are therefore counted too, and no measure or layout is needed.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            // A row that is neither a TextView nor an ImageView is read as a comment layout. An
            // image row reports its content description, which the first test expects to be the
            // image URL.
            rows.add(v instanceof TextView ? ((TextView) v).getText().toString()
                    : v instanceof ImageView ? "img " + v.getContentDescription()
                    : text(v, R.id.detail_comment_name) + ":" + text(v, R.id.detail_comment_content));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int news() {
        return app.server.publishNews(6, "新闻");
    }

    private void comment(int newsId, String text) {
        // Blocking on the first reply makes the comment exist on the server before the activity
        // loads its pages.
        getElecComments().onElecAddCommentResult(buildElecAddCommentUrl(newsId, 1001, text)).toBlocking().first();
    }

    private void collectOnServer(int newsId) {
        getElecCollection().onElecAddCollectionResult(buildElecAddCollectionUrl(newsId)).toBlocking().first();
    }

    @Test
    public void tapInTheFocusListOpensArticleWithItsImageAdAndCollectState() throws Exception {
        app.login("openid");
        // News 38 is collected before the app starts, so the detail should open with the collected
        // tag.
        collectOnServer(38);
        MainActivity main = AppRule.startApp();
        main.findViewById(R.id.tab_focus).performClick();
        AppRule.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.elec_fragment_focus_recycler_view);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // news 38, third newest
        NewsDetailActivity activity = AppRule.nextActivity(main, NewsDetailActivity.class);
        assertEquals(Arrays.asList("海缆敷设工程顺利完工。记者从现场了解到相关情况。", "img " + app.server.getBaseUrl() + "images/blue.png",
                "广告：2024 国际风能大会报名开启"), rows(activity));
        RecyclerView detail = (RecyclerView) activity.findViewById(R.id.detail_list);
        // Each literal ORed with EXACTLY forms the same MeasureSpec as makeMeasureSpec(size,
        // EXACTLY). The list must be laid out before getChildAt can return the image row.
        detail.measure(480 | View.MeasureSpec.EXACTLY, 2000 | View.MeasureSpec.EXACTLY);
        detail.layout(0, 0, 480, 2000);
        // Child 1 is the image row, matching index 1 in the rows list above.
        assertTrue(AppRule.shows((ImageView) detail.getChildAt(1), Color.rgb(0x33, 0x66, 0xCC))); // the server's blue.png
        assertEquals("海缆敷设工程顺利完工", text(activity.getWindow().getDecorView(), R.id.detail_title));
        // With zero comments the counter is hidden, not shown as 0.
        assertEquals(View.GONE, activity.commentCountText.getVisibility()); // no comments
        assertEquals("already_collection", activity.collectIcon.getTag());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void pullUpPagesCommentsUntilAnEmptyPage() {
        app.login("openid");
        int id = news();
        for (int i = 1; i <= 11; i++) comment(id, "评论" + i);
        NewsDetailActivity activity = open(id);
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.detail_refresh);
        // 11 comments with a first page of 10 give 1 text row + 1 ad row + 10 = 12 rows.
        assertEquals(12, rows(activity).size()); // text + ad + first page of 10
        activity.onLoadMore(layout);
        AppRule.idle();
        // Index 12 is the 13th row: the one comment left over for page two.
        assertEquals("测试用户:评论11", rows(activity).get(12));
        activity.onLoadMore(layout); // empty page: paging ends
        AppRule.idle();
        comment(id, "评论12");
        activity.onLoadMore(layout);
        AppRule.idle();
        // The comment added after the empty page does not appear: 13 rows stay 13, so no further
        // page was taken in.
        assertEquals(13, rows(activity).size());
    }

    @Test
    public void sendCommentAddsItAndCountsUpEmptyIsRefused() {
        app.login("openid");
        NewsDetailActivity activity = open(news());
        activity.findViewById(R.id.detail_send).performClick();
        AppRule.idle();
        // Sending with an empty field only toasts, and no comment is posted.
        assertEquals("评论内容不能为空", AppRule.latestToast());
        ((EditText) activity.findViewById(R.id.detail_comment_edit)).setText("说得好");
        activity.findViewById(R.id.detail_send).performClick();
        AppRule.idle();
        assertEquals("1", activity.commentCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.commentCountText.getVisibility());
        // The new comment appears at index 2, right after the text and ad rows.
        assertEquals("测试用户:说得好", rows(activity).get(2)); // after text and ad
    }

    @Test
    public void collectIconLoggedOutOpensLoginAndComingBackChecksStateAndAd() {
        int id = news();
        NewsDetailActivity activity = open(id);
        activity.collectIcon.performClick();
        // Logged out, the icon only starts LoginActivity. The login and server-side collect that
        // follow stand in for what happens there.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app.login("openid");
        collectOnServer(id);
        // Restarting the same activity instance makes it check the collect state again on return,
        // without open() being called a second time.
        controller.pause().stop().restart().start().resume();
        AppRule.idle();
        assertEquals("already_collection", activity.collectIcon.getTag());
        assertEquals("广告：新能源设备展：预约参观享优惠", rows(activity).get(1));
    }

    /**
     * The icon flips by its tag: the first tap collects, the second uncollects, the third collects
     * again.
     */
    @Test
    public void collectIconCollectsAndUncollectsByTagAndCancelCollectionsWorks() {
        app.login("openid");
        int id = news();
        NewsDetailActivity activity = open(id);
        activity.collectIcon.performClick();
        AppRule.idle();
        assertEquals("already_collection", activity.collectIcon.getTag());
        activity.collectIcon.performClick();
        AppRule.idle();
        assertEquals("no_collection", activity.collectIcon.getTag());
        activity.collectIcon.performClick();
        AppRule.idle();
        // A second presenter over the same activity, with a fresh adapter and subscription,
        // cancels the collection. The icon of the activity it was given is updated back to
        // no_collection.
        new NewsDetailPresenter(activity, new CompositeSubscription(), new NewsDetailAdapter(), id).cancelCollections();
        AppRule.idle();
        assertEquals("no_collection", activity.collectIcon.getTag());
    }

    @Test
    public void followButtonFollowsAndUnfollowsTheAuthor() {
        app.login("openid");
        NewsDetailActivity activity = open(news());
        TextView follow = (TextView) activity.findViewById(R.id.detail_follow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppRule.idle();
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        AppRule.idle();
        assertEquals("关注", follow.getText().toString());
    }

    @Test
    public void offlineOrMissingNewsShowsWhyAndClosesLoading() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network counts as offline. The original info is saved so it can be
        // restored for the missing-news half.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsDetailActivity activity = open(1);
        assertEquals("请检查网络连接", AppRule.latestToast());
        assertFalse(activity.loadingDialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // No news with id 9999 was published, so the server reports it missing.
        activity = open(9999);
        assertEquals("新闻不存在", AppRule.latestToast());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void articleShowsWhenTheAnswersCarryNoCommentPage() throws Exception {
        // This replaced GetNewsDetail answer carries no comment page. Only the content row is then
        // expected, with no ad row after it.
        app.answer("GetNewsDetail", "{\"status\":{\"code\":200,\"message\":\"ok\"},\"data\":{\"id\":1,\"title\":\"标题\",\"content\":\"正文\"}}");
        NewsDetailActivity activity = open(1);
        assertEquals(Arrays.asList("正文"), rows(activity));
        assertFalse(activity.loadingDialog.isShowing());
    }

    private static String parts(List<DetailContentModel> models) {
        StringBuilder s = new StringBuilder();
        // Image parts are wrapped in angle brackets; every part, text or image, is followed by
        // '|'.
        for (DetailContentModel m : models) s.append(m.getType() == DetailContentModel.TYPE_IMAGE ? "<" + m.getValue() + ">" : m.getValue()).append('|');
        return s.toString();
    }

    @Test
    public void parserSplitsTextAndImagesAtMarkers() {
        // markers without an image are dropped, empty text is dropped, text is trimmed
        assertEquals("a|<x>|b|", parts(DetailContentParser.parse(" a [img] [img]b[img]", Arrays.asList("x"))));
        // images left over go at the end
        assertEquals("<x>|a|<y>|", parts(DetailContentParser.parse("[img]a", Arrays.asList("x", "y"))));
    }
}

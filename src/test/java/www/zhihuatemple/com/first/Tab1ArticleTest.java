/*
 * Drives the news tab of MainActivity end to end under Robolectric, comparing what the screens
 * show with answers the test fetches itself from the same backend through post. Each test begins
 * with openNews, which starts the app and fills the controller and activity fields that the later
 * helpers read; openArticle and login build on it, so they only work after it in the same test.
 * login keeps the session twice: in the session field, for the test's own backend queries, and
 * through PersonalInfoUtils, so the app's next taps count as signed in.
 */
package www.zhihuatemple.com.first;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.adapter.ArticleAdapter;
import www.zhihuatemple.com.adapter.ArticleCommentAdapter;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.first.ArticleCommentListFargment;
import www.zhihuatemple.com.ui.fragment.first.ArticleDetailFragment;
import www.zhihuatemple.com.ui.fragment.first.ArticleFragment;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;
import static www.zhihuatemple.com.first.Tab1Steps.*;

/** Tab 1, news: the list, an article, its praise, comments and shares, from the app's start against the backend. */
@RunWith(RobolectricTestRunner.class)
public class Tab1ArticleTest {

    /**
     * One backend serves the whole class and is shared by every test, so tests that change data
     * use different articles: 2 for praise, 1 for comments, 3 for shares.
     */
    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    /**
     * Set by openNews and read by login and by every waitForFragment call, so it always points at
     * the activity of the current test.
     */
    private MainActivity activity;

    @Test
    public void newsListPagesOnPullUpReloadsOnPullDownAndOpensTheTappedArticle() throws Exception {
        ArticleFragment news = openNews();
        ArticleAdapter adapter = (ArticleAdapter) list(news).getAdapter();
        // The test fetches the first two pages itself, page indexes counting from 0, so expected
        // counts and names come from the same data the app receives.
        JsonArray page0 = post("/api/v1/artcile/list", "page_idx", "0").getAsJsonArray("data");
        JsonArray page1 = post("/api/v1/artcile/list", "page_idx", "1").getAsJsonArray("data");
        waitFor("news page 0", () -> adapter.getAdapterItemCount() == page0.size());
        // Page 1 must be non-empty, or the append check below would pass with page 0's count
        // alone.
        assertTrue(page1.size() > 0);

        // pulls that fail on a dead network end, and ask for no page in vain
        TestEnv.failedPullsEnd(refresh(news));
        // pull up: page 1 continues page 0 (nothing repeated, nothing skipped)
        refresh(news).notifyLoadMore();
        // With, say, 10 items on each page, the adapter must hold 20 after the pull up.
        waitFor("news page 1 appended", () -> adapter.getAdapterItemCount() == page0.size() + page1.size());
        List<String> all = new ArrayList<>();
        for (JsonArray page : new JsonArray[]{page0, page1}) {
            for (int i = 0; i < page.size(); i++) all.add(page.get(i).getAsJsonObject().get("name").getAsString());
        }
        // Position by position the adapter's names must follow page 0 and then page 1 in backend
        // order.
        for (int i = 0; i < all.size(); i++) assertEquals(all.get(i), adapter.getItem(i).getName());
        // The set keeps one copy of each name, so its size equals the list's only when no name
        // repeats; 20 names with one repeat give 19.
        assertEquals(all.size(), new java.util.HashSet<>(all).size());

        // pull down: page 0 again
        refresh(news).startRefresh();
        // A pull down replaces the items instead of appending, so the count falls back to page 0's
        // size.
        waitFor("news page 0 again", () -> adapter.getAdapterItemCount() == page0.size());

        // a tap on the first card opens that article over the whole main page
        View card = list(news).getChildAt(0);
        assertEquals(all.get(0), ((TextView) card.findViewById(R.id.tv_article)).getText().toString());
        card.performClick();
        ArticleDetailFragment detail = waitForFragment(activity, ArticleDetailFragment.class);
        View v = detail.getView();
        waitFor("article title", () -> all.get(0).equals(text(v, R.id.tv_name)));
        // Compares against article 1's detail, the article the first card is expected to show.
        JsonObject d = post("/api/v1/artcile/detail", "article_id", "1").getAsJsonObject("data");
        // One child per entry of the focus array.
        assertEquals(d.getAsJsonArray("focus").size(), ((ViewGroup) v.findViewById(R.id.viewGroup_hom_viewpager)).getChildCount());
        assertEquals(d.get("comment_cnt").getAsString(), text(v, R.id.tv_rl_comment_cnt));
        assertEquals(d.get("praise_cnt").getAsString(), text(v, R.id.tv_rl_praise_cnt));
        assertEquals(d.get("share_cnt").getAsString(), text(v, R.id.tv_rl_share_cnt));
        // The page loads its body with loadDataWithBaseURL; the markup only has to contain the
        // detail text.
        String html = shadowOf((android.webkit.WebView) v.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(d.get("detail").getAsString()));

        // the banner turns by itself; leaving the article ends its thread
        ViewPager banner = v.findViewById(R.id.vp);
        // No input is given, so reaching item 1 shows the banner advances on its own.
        waitFor("the banner's next picture", () -> banner.getCurrentItem() == 1);
        // The count is taken before leaving so the check is relative: exactly one fewer thread
        // after the back press shows closing the article ends its banner thread.
        int running = TestEnv.threadsOf(ArticleDetailFragment.class);
        activity.onBackPressed();
        waitFor("the banner thread to end", () -> TestEnv.threadsOf(ArticleDetailFragment.class) == running - 1);
    }

    @Test
    public void newsListOfflineShowsTheCachedList() {
        ArticleFragment online = openNews();
        // Waits on getItemCount, more than one item, before reading the shown count.
        waitFor("online news list", () -> list(online).getAdapter().getItemCount() > 1);
        int shown = ((ArticleAdapter) list(online).getAdapter()).getAdapterItemCount();
        // Every network the shadow reports is marked disconnected before the second start.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // A fresh activity with no network must show the same count as the online run, so the list
        // comes from what the first run stored.
        ArticleFragment offline = openNews();
        assertEquals(shown, ((ArticleAdapter) list(offline).getAdapter()).getAdapterItemCount());
    }

    @Test
    public void praiseNeedsLoginThenTogglesAndTwiceReturnsToTheFirstState() throws Exception {
        // Article 2 is expected to start with 0 praises and unpraised for this account.
        View v = openArticle(2).getView();
        // Logged out, the praise tap opens the login page instead; back closes it and idle lets
        // that transaction finish.
        v.findViewById(R.id.rl_praise).performClick();
        waitForFragment(activity, LoginFragment.class);
        activity.onBackPressed();
        idle();

        // login only stores a session; the same article view is reused for the taps that follow.
        login();
        v.findViewById(R.id.rl_praise).performClick();
        waitFor("toast 点赞成功", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count goes from 0 to 1 on the first tap and back to 0 on the second.
        assertEquals("1", text(v, R.id.tv_rl_praise_cnt));
        ImageView icon = v.findViewById(R.id.img_rl_praise_icon);
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.praise, shadowOf(icon.getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.rl_praise).performClick();
        waitFor("toast 取消点赞成功", () -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(v, R.id.tv_rl_praise_cnt));
        assertEquals(R.drawable.unpraise, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Asked with the session, so is_praise refers to this account; two toggles must leave the
        // backend as it started.
        JsonObject d = post("/api/v1/artcile/detail", "article_id", "2", "session_id", session).getAsJsonObject("data");
        assertEquals("false", d.get("is_praise").getAsString());
        assertEquals(0, d.get("praise_cnt").getAsInt());
    }

    @Test
    public void commentsNeedLoginRefuseAnEmptyCommentAndReloadWithAPostedOne() throws Exception {
        View v = openArticle(1).getView();
        v.findViewById(R.id.rl_comment).performClick();
        waitForFragment(activity, LoginFragment.class);
        activity.onBackPressed();
        idle();

        login();
        v.findViewById(R.id.rl_comment).performClick();
        ArticleCommentListFargment comments = waitForFragment(activity, ArticleCommentListFargment.class);
        View c = comments.getView();
        RecyclerView rv = c.findViewById(R.id.recycler_view_test_rv);
        // Counted from the backend before posting, so the expected count afterwards is this plus
        // one.
        int before = post("/api/v1/artcile/comment/list", "article_id", "1").getAsJsonArray("data").size();
        waitFor("comment list", () -> ((ArticleCommentAdapter) rv.getAdapter()).getAdapterItemCount() == before);
        TestEnv.failedPullsEnd(c.findViewById(R.id.xrefreshview));

        TextView input = c.findViewById(R.id.et_content);
        // Blank input is refused at once: the toast is checked without waiting, so it must appear
        // during the click itself.
        input.setText("   ");
        c.findViewById(R.id.tv_enter).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // Padding around the text must be trimmed off in the stored comment.
        input.setText("  钟声悠远  ");
        c.findViewById(R.id.tv_enter).performClick();
        waitFor("toast 评论成功", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the new comment", () -> ((ArticleCommentAdapter) rv.getAdapter()).getAdapterItemCount() == before + 1);
        // Child 0 holds the new comment, so the reloaded list puts the newest first.
        View first = rv.getChildAt(0);
        assertEquals("钟声悠远", text(first, R.id.tv_content));
        // The nickname of the account login signs in.
        assertEquals("游客小明", text(first, R.id.tv_nick_name));
    }

    @Test
    public void shareByWeiboWeChatAndQQReportsBackTheCount() throws Exception {
        View v = openArticle(3).getView();
        v.findViewById(R.id.rl_share).performClick();
        // This dialog object is reused after later taps on the share button, so those taps must
        // show the same dialog again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_share_friend).performClick();
        // Without WeChat installed the friend share only shows a toast, right away.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // Weibo through the share stand-in: share/return gives the new count
        dialog.findViewById(R.id.view_share_weibo).performClick();
        // Article 3's count goes from 0 to 1.
        waitFor("share count 1", () -> "1".equals(text(v, R.id.tv_rl_share_cnt)));

        // WeChat installed: the real SDK sends the request to it ...
        TestEnv.installWeChat();
        v.findViewById(R.id.rl_share).performClick();
        dialog.findViewById(R.id.view_share_moments).performClick();
        // A one-element array lets the lambda hand back the intent it captured.
        Intent[] sent = new Intent[1];
        waitFor("share sent to WeChat",
                () -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, sent[0].getComponent().getPackageName());
        // Sending the request alone does not change the count; only WeChat's reply below does.
        assertEquals("1", text(v, R.id.tv_rl_share_cnt));

        // ... WeChat answers "shared" to WXEntryActivity, and back on the article the count comes from share/return
        controller.pause().stop();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WXEntryActivity receives the OK reply, finishes itself and leaves the share flag set for
        // the article page.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, TestEnv.weChatReply(resp)).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(PersonalInfoUtils.getShareFlag(activity));
        // On resume the page reads the set flag, reports the share, shows 2 and clears the flag
        // again.
        controller.restart().resume();
        waitFor("share count 2", () -> "2".equals(text(v, R.id.tv_rl_share_cnt)));
        assertFalse(PersonalInfoUtils.getShareFlag(activity));

        // QQ down Weibo's path, with the QQ platform: its progress shows, share/return gives the new count
        v.findViewById(R.id.rl_share).performClick();
        dialog.findViewById(R.id.view_share_qq).performClick();
        waitFor("share count 3", () -> "3".equals(text(v, R.id.tv_rl_share_cnt)));
        // The QQ path leaves a ProgressDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        assertTrue(shares.get(shares.size() - 1).msg.startsWith("share to QQ "));
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<MainActivity> controller;
    /**
     * Empty until login runs; sent as session_id in the test's own queries.
     */
    private String session = "";

    /** Starts the app on the first tab: the news page. */
    private ArticleFragment openNews() {
        // startOnFirstTab comes from Tab1Steps.
        controller = startOnFirstTab();
        activity = controller.get();
        ArticleFragment news = activity.findFragment(ArticleFragment.class);
        assertTrue(news.isSupportVisible());
        return news;
    }

    /** Opens the news list and taps the card of the given article. */
    private ArticleDetailFragment openArticle(int articleId) {
        ArticleFragment news = openNews();
        ArticleAdapter adapter = (ArticleAdapter) list(news).getAdapter();
        waitFor("news list", () -> adapter.getAdapterItemCount() > 0);
        // Searches the loaded items by article id for the card's adapter position.
        int pos = 0;
        while (adapter.getItem(pos).getArticle_id() != articleId) pos++;
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list scrolls
        // there and idles before the click.
        list(news).scrollToPosition(pos);
        idle();
        list(news).findViewHolderForAdapterPosition(pos).itemView.performClick();
        ArticleDetailFragment detail = waitForFragment(activity, ArticleDetailFragment.class);
        // A non-empty title shows the article's detail has arrived.
        waitFor("article title", () -> !"".equals(text(detail.getView(), R.id.tv_name)));
        return detail;
    }

    /** Signs in a seeded account at the backend and keeps its session as the app does. */
    private void login() throws Exception {
        // The password is sent as Md5.encrypt of the plain text, upper-cased.
        JsonObject data = post("/api/v1/member/mobile/login", "mobile", "13800000000",
                "pwd", Md5.encrypt("123456").toUpperCase()).getAsJsonObject("data");
        session = data.get("session_id").getAsString();
        PersonalInfoUtils.setSessionId(activity, session);
    }

    private static RecyclerView list(ArticleFragment f) {
        return f.getView().findViewById(R.id.recycler_view_test_rv);
    }

    private static XRefreshView refresh(ArticleFragment f) {
        return f.getView().findViewById(R.id.xrefreshview);
    }
}

/*
 * Drives tab 2's exhibit page end to end in Robolectric against the class's backend. Each test
 * opens an exhibit either through a hall's list (openExhibit) or through the scanner's number
 * entry (openByNumber), then taps controls and waits, through waitFor and waitForText, for the
 * views, toasts and drawables that the backend replies produce. Login-gated actions are first
 * tapped while logged out, expecting LoginFragment, then tapped again after login() has stored a
 * session. Network state, WeChat installation and media infos are set through TestEnv and
 * Robolectric shadows before the taps that need them.
 */
package www.zhihuatemple.com.second;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.adapter.HallAdapter;
import www.zhihuatemple.com.adapter.HallGoodsCommentAdapter;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicListenerFargment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsCommentListFargment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.SecondMainFragment;
import www.zhihuatemple.com.ui.view.ShareDialog;
import www.zhihuatemple.com.utils.zxing.activity.CaptureMainFragment;
import www.zhihuatemple.com.utils.zxing.activity.CaptureNumberFragment;
import www.zhihuatemple.com.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Tab 2: an exhibit's detail (by id and by number), its collect/praise, comments, share and audio guide. */
@RunWith(RobolectricTestRunner.class)
public class Tab2ExhibitTest extends Tab2Support {

    @Test
    public void exhibitOpenedFromItsHallShowsBannerNameHtmlAndCounts() {
        // Hall 0, exhibit 0. The page counts as open only once its name has text, so the HTML and
        // count checks below read loaded data.
        View goods = openExhibit(0, 0); // 藻井
        // The banner shows two pages and two indicator children, and the adapter count and the dot
        // group must agree.
        assertEquals(2, ((android.support.v4.view.ViewPager) goods.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) goods.findViewById(R.id.viewGroup_hom_viewpager)).getChildCount());
        // The description arrives as HTML through loadDataWithBaseURL, so the shadow's last such
        // call holds the text rather than a loaded URL.
        String html = shadowOf((WebView) goods.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("藻井位于大殿顶部正中"));
        assertEquals("0", text(goods, R.id.tv_rl_collect_cnt));
        assertEquals("2", text(goods, R.id.tv_rl_comment_cnt)); // two seeded comments
        assertEquals("0", text(goods, R.id.tv_rl_praise_cnt));
        assertEquals("0", text(goods, R.id.tv_rl_share_cnt));
        // Opened from its hall, this exhibit shows no audio row; the number path in the next test
        // shows it.
        assertEquals(View.GONE, goods.findViewById(R.id.ll_audio).getVisibility());

        ViewPager banner = goods.findViewById(R.id.vp);
        waitFor("the banner's next picture", () -> banner.getCurrentItem() == 1); // it turns by itself
        // Counts the live threads tied to the page before leaving it, so the wait below proves
        // that the back press stops exactly one banner thread.
        int running = TestEnv.threadsOf(HallGoodsDetailFragment.class);
        activity.onBackPressed();
        waitFor("the banner thread to end", () -> TestEnv.threadsOf(HallGoodsDetailFragment.class) == running - 1);
    }

    @Test
    public void exhibitOpenedByItsNumberPlaysItsAudioGuideAndAMissingOneToasts() {
        // These URLs must match what the app hands the player, because ShadowMediaPlayer rejects a
        // data source that has no registered MediaInfo.
        String audio = backend.server().getBaseUrl() + "/res/audio/";
        // A duration of 3000 ms is what shows as 00:03 in the player, and 2000 ms below shows as
        // 00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "chant.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "bell.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View goods = openByNumber("1001");
        waitForText(goods, R.id.tv_name, "藻井");
        assertEquals(View.VISIBLE, goods.findViewById(R.id.ll_audio).getVisibility());

        // tv_cn plays the Chinese guide, which the player reports as the 3000 ms source. A
        // selected tv_play means playback started.
        goods.findViewById(R.id.tv_cn).performClick();
        View player = top(MusicListenerFargment.class).getView();
        waitForText(player, R.id.tv_music_total_time, "00:03");
        assertTrue(player.findViewById(R.id.tv_play).isSelected());
        // Goes back to the exhibit page before the English button is tapped; afterwards two
        // presses leave the player and then the exhibit page.
        activity.onBackPressed();
        top(HallGoodsDetailFragment.class).getView().findViewById(R.id.tv_en).performClick();
        waitForText(top(MusicListenerFargment.class).getView(), R.id.tv_music_total_time, "00:02");
        activity.onBackPressed();
        activity.onBackPressed();

        goods = openByNumber("1005"); // 经幢: Chinese only
        waitForText(goods, R.id.tv_name, "经幢");
        goods.findViewById(R.id.tv_en).performClick();
        // The toast is posted on the main looper, so the looper must idle before the toast is
        // read.
        idle();
        assertEquals("暂无英文解说", ShadowToast.getTextOfLatestToast());
        // The toast must leave the exhibit page on top, with no player opened.
        top(HallGoodsDetailFragment.class);
    }

    @Test
    public void collectAndPraiseAreLoginGatedAndToggle() throws Exception {
        View goods = openExhibit(0, 4); // 经幢
        // While logged out, each of the two buttons must route to LoginFragment, and back must
        // return to the exhibit page.
        for (int id : new int[]{R.id.rl_collcet, R.id.rl_praise}) {
            goods.findViewById(id).performClick();
            top(LoginFragment.class);
            activity.onBackPressed();
            top(HallGoodsDetailFragment.class);
        }

        // With a session stored, the same button toggles: the first tap sets the count to 1 and
        // the filled icon, and the second returns the count to 0 and the empty icon.
        login();
        goods.findViewById(R.id.rl_collcet).performClick();
        waitForText(goods, R.id.tv_rl_collect_cnt, "1");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // icon() reads the resource id the drawable was created from, so this compares resource
        // ids, not bitmaps.
        assertEquals(R.drawable.collected, icon(goods, R.id.img_rl_collect_icon));
        goods.findViewById(R.id.rl_collcet).performClick();
        waitForText(goods, R.id.tv_rl_collect_cnt, "0");
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.collect, icon(goods, R.id.img_rl_collect_icon));

        goods.findViewById(R.id.rl_praise).performClick();
        waitForText(goods, R.id.tv_rl_praise_cnt, "1");
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.praise, icon(goods, R.id.img_rl_praise_icon));
        goods.findViewById(R.id.rl_praise).performClick();
        waitForText(goods, R.id.tv_rl_praise_cnt, "0");
        assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unpraise, icon(goods, R.id.img_rl_praise_icon));
    }

    @Test
    public void commentsAreLoginGatedRefuseAnEmptyOneAndPostAndReload() throws Exception {
        View goods = openExhibit(1, 0); // 石狮
        // While logged out, the comment button opens login instead of the comment list.
        goods.findViewById(R.id.rl_comment).performClick();
        top(LoginFragment.class);
        activity.onBackPressed();

        login();
        top(HallGoodsDetailFragment.class).getView().findViewById(R.id.rl_comment).performClick();
        View page = top(HallGoodsCommentListFargment.class).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_test_rv);
        // Tapped with the field empty, the page refuses with a toast. The list count later
        // reaching exactly 1 shows that the empty comment was not posted.
        page.findViewById(R.id.tv_enter).performClick();
        idle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_content)).setText("石狮雕得真精神");
        page.findViewById(R.id.tv_enter).performClick();
        // getAdapterItemCount counts only comment rows, without the footer, so reaching 1 means
        // the post succeeded and the list was reloaded.
        waitFor("the new comment", () -> ((HallGoodsCommentAdapter) list.getAdapter()).getAdapterItemCount() == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("石狮雕得真精神", text(row(list, 0), R.id.tv_content));
        assertEquals("游客小明", text(row(list, 0), R.id.tv_nick_name));
        // The input field is cleared after a successful post.
        assertEquals("", text(page, R.id.et_content));

        // an exhibit opened by its number has no id before its detail comes: the comment tap waits for it
        TestEnv.networkDown(true);
        // The finally block restores the network even if the tap throws, so the down state cannot
        // leak into later steps.
        try {
            openByNumber("1002").findViewById(R.id.rl_comment).performClick();
        } finally {
            TestEnv.networkDown(false);
        }
        // With no detail reply, the tap must not open the comment list, and the exhibit page stays
        // on top.
        top(HallGoodsDetailFragment.class);
    }

    @Test
    public void shareWithoutWeChatToastsAndWeiboWeChatAndQQCountTheShare() {
        View goods = openExhibit(2, 0); // 铜钟
        goods.findViewById(R.id.rl_share).performClick();
        // Later share taps reuse this reference, so they expect the page to show this same dialog
        // again.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.getFriendView().performClick();
        idle();
        // The friend share stops at this toast without counting; the count of 1 after Weibo below
        // shows that it stayed 0.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // The Weibo share counts directly, so the count goes from 0 to 1.
        dialog.getWeiboView().performClick();
        waitForText(goods, R.id.tv_rl_share_cnt, "1");

        // WeChat installed: the SDK starts it; its "shared" reply reaches WXEntryActivity, back on the exhibit share/return counts
        TestEnv.installWeChat();
        goods.findViewById(R.id.rl_share).performClick();
        dialog.getFriendView().performClick();
        Intent[] sent = new Intent[1];
        // The SDK launches WeChat through startActivity, which Robolectric records instead of
        // running, so the test polls the started intents.
        waitFor("share sent to WeChat",
                () -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, sent[0].getComponent().getPackageName());
        // The main activity is paused and stopped as it would be while WeChat holds the screen.
        // WXEntryActivity then receives an ERR_OK reply, and restarting and resuming brings the
        // exhibit back, where the count moves from 1 to 2.
        controller.pause().stop();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class, TestEnv.weChatReply(resp)).setup();
        controller.restart().resume();
        waitForText(goods, R.id.tv_rl_share_cnt, "2");

        // QQ down Weibo's path, with the QQ platform: its progress shows, share/return counts
        goods.findViewById(R.id.rl_share).performClick();
        // QQ takes the same path as Weibo: the count goes from 2 to 3, a ProgressDialog is the
        // latest dialog, and the last ShareAction log entry names the QQ platform.
        dialog.getQQView().performClick();
        waitForText(goods, R.id.tv_rl_share_cnt, "3");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        assertTrue(shares.get(shares.size() - 1).msg.startsWith("share to QQ "));
    }

    /** Taps the cover of that hall on tab 2, then the exhibit row; returns the exhibit page once its name shows. */
    private View openExhibit(int hall, int exhibit) {
        final RecyclerView halls = (RecyclerView) activity.findFragment(SecondMainFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        // hall is a position, so the adapter needs more than hall items before row(halls, hall)
        // can exist.
        waitFor("hall list", () -> ((HallAdapter) halls.getAdapter()).getAdapterItemCount() > hall);
        row(halls, hall).findViewById(R.id.img_cover).performClick();
        final RecyclerView list = (RecyclerView) top(HallDetailFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        // The item count includes a footer, so exhibit 4 needs a count of at least 6: five exhibit
        // rows plus the footer.
        waitFor("hall exhibits", () -> list.getAdapter().getItemCount() > exhibit + 1);
        row(list, exhibit).performClick();
        final View goods = top(HallGoodsDetailFragment.class).getView();
        // The name stays empty until the detail reply arrives, and callers rely on loaded data.
        waitFor("exhibit name", () -> text(goods, R.id.tv_name).length() > 0);
        return goods;
    }

    /** Tab 2's QR icon, the scanner's "enter the number" link, then the number typed and confirmed. */
    private View openByNumber(String number) {
        // Each later step waits for its page with top(), so the taps never hit a page that is
        // still being added.
        activity.findFragment(SecondMainFragment.class).getView().findViewById(R.id.img_qr).performClick();
        top(CaptureMainFragment.class).getView().findViewById(R.id.tv_capture_number).performClick();
        View entry = top(CaptureNumberFragment.class).getView();
        ((EditText) entry.findViewById(R.id.et_number)).setText(number);
        entry.findViewById(R.id.tv_confirm).performClick();
        // Returns before the detail arrives, so callers wait for the name themselves; with the
        // network down, no name ever comes.
        return top(HallGoodsDetailFragment.class).getView();
    }
}

/*
 * Exercises the logged-in screens of the fifth tab against the backend stub. Each test opens the
 * me page, usually logs in through the Tab5Screens helpers, drives one screen, and checks both
 * what the app shows and what the server stored. Data the app would create on other tabs, such as
 * favourites and feedback messages, is made by posting straight to the server with the test's
 * session. Local helpers wait for a WebView's HTML or for a RecyclerView to hold a given row
 * count, find the first ListView in a view tree, and read a stream to its end.
 */
package www.zhihuatemple.com.fifth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.adapter.HallGoodsCollectAdapter;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.AboutFragment;
import www.zhihuatemple.com.ui.fragment.fifth.CollectHallFargment;
import www.zhihuatemple.com.ui.fragment.fifth.CollectHallGoodsFragment;
import www.zhihuatemple.com.ui.fragment.fifth.FeedBackFragment;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.fifth.MsgListFargment;
import www.zhihuatemple.com.ui.fragment.fifth.PersonalFragment;
import www.zhihuatemple.com.ui.fragment.fifth.PwdRestFragment;
import www.zhihuatemple.com.ui.fragment.fifth.QuestionFragment;
import www.zhihuatemple.com.ui.fragment.fifth.RegisterFragment;
import www.zhihuatemple.com.ui.fragment.fifth.SettingFragment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Tab 5, logged in: personal page, change password, settings, info pages, feedback, favourites and messages. */
@RunWith(RobolectricTestRunner.class)
public class Tab5ProfileTest extends Tab5Screens {

    @Test
    public void personalPageChangesNickAndAvatarAndLogsOut() throws Exception {
        openMe();
        login("13800000000", "123456");
        tap(R.id.rl_login);
        awaitTop(PersonalFragment.class);

        tap(R.id.rl_nick);
        // The nick editor is an AlertDialog whose custom view is the EditText itself; its positive
        // button sends the new nick.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("明明");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("修改昵称成功");
        assertEquals("明明", text(R.id.tv_nick_name));

        // a 20x30 picture in the pictures folder, picked, uploaded, set as head and shown (cropped to a 20x20 circle)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "me.png").toPath(), png.toByteArray());
        // The permission is granted before the tap so that the header row goes on to the image
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.rl_header);
        // The picker is never started for real. Its intent is captured, run in its own activity
        // controller, and its result handed back with receiveResult while the main activity is
        // stopped.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        // Clicking the first row of the picker's list picks that image and finishes the picker
        // with it as the result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.restart().resume();
        awaitToast("上传成功");
        String head = PersonalInfoUtils.getHeader(activity);
        // The stored header URL must point into the server's upload folder, and fetching it must
        // return exactly the bytes written, so the file went up unchanged.
        assertTrue(head, head.startsWith(backend.server().getBaseUrl() + "/upload/"));
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(png.toByteArray(), read(in));
        }
        final ImageView avatar = v(R.id.img_header);
        waitFor("avatar shown", () -> avatar.getDrawable() != null && avatar.getDrawable().getCurrent()
                instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) avatar.getDrawable().getCurrent()).getBitmap().getWidth() == 20);

        // Logging out returns to the me page and clears the session id.
        tap(R.id.tv_logout);
        awaitTop(MainFragment.class);
        assertEquals("登录/注册", text(R.id.tv_nick_name));
        assertFalse(PersonalInfoUtils.isHaveSessionId(activity));
    }

    @Test
    public void changePasswordChecksOldNewAndConfirmThenTheNewOneLogsIn() {
        openMe();
        login("13900000000", "654321");
        tap(R.id.rl_login);
        awaitTop(PersonalFragment.class);
        tap(R.id.rl_rest_pwd);
        awaitTop(PwdRestFragment.class);
        // The checks come in order: old password, new password, matching confirmation, then the
        // server's check of the old password.
        refused(R.id.tv_rest_pwd, "请填写合法旧密码");
        type(R.id.et_old_pwd, "000000");
        refused(R.id.tv_rest_pwd, "请填写合法新密码");
        type(R.id.et_re_pwd, "abcdef");
        type(R.id.et_re_pwd_confirm, "abcdeg");
        refused(R.id.tv_rest_pwd, "请填写两次相同的密码");
        type(R.id.et_re_pwd_confirm, "abcdef");
        refused(R.id.tv_rest_pwd, "原密码错误");
        type(R.id.et_old_pwd, "654321");
        // Here the expected text is the success toast, after which the page goes back to the
        // personal page.
        refused(R.id.tv_rest_pwd, "密码重置成功");
        awaitTop(PersonalFragment.class);
        tap(R.id.tv_logout);
        awaitTop(MainFragment.class);
        // After logout, the new password logs in to the same account.
        login("13900000000", "abcdef");
        assertEquals("小红", text(R.id.tv_nick_name));
    }

    @Test
    public void settingsShowLogoutOnlyLoggedInClearCacheAndTheSystemNotificationSetting() throws Exception {
        openMe();
        // Notifications are switched off in the system before the settings page opens, so its
        // switch must start off; later they are switched on and it must start on.
        shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        tap(R.id.img_setting);
        awaitTop(SettingFragment.class);
        // While logged out, the settings page hides its logout button.
        assertEquals(View.GONE, v(R.id.tv_logout).getVisibility());
        assertFalse(((Switch) v(R.id.notification_switch)).isChecked());
        // a picture in the image loader's folder and an offline list: both gone once the cache is cleared
        File picture = new File(activity.getCacheDir(), "image_manager_disk_cache/pic.0");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1});
        CacheUtils.setParam(activity, "FIRST_ARTICLE_CACHE", "[]");
        refused(R.id.rl_clear_cache, "清除缓存成功");
        assertFalse(picture.exists());
        assertEquals("", CacheUtils.getParam(activity, "FIRST_ARTICLE_CACHE", ""));
        tap(R.id.rl_msg_switch);
        // The switch row opens the system settings screen rather than storing a choice itself.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onBackPressed();
        awaitTop(MainFragment.class);

        // Once logged in, the same page offers logout, and tapping it brings back the logged-out
        // me page.
        login("13800000000", "123456");
        shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(true);
        tap(R.id.img_setting);
        awaitTop(SettingFragment.class);
        assertTrue(((Switch) v(R.id.notification_switch)).isChecked());
        tap(R.id.tv_logout);
        awaitTop(MainFragment.class);
        assertEquals("登录/注册", text(R.id.tv_nick_name));
    }

    @Test
    public void aboutServicePrivacyShowTheirHtmlAndFaqItsUrl() throws Exception {
        openMe();
        tap(R.id.rl_about_us);
        awaitTop(AboutFragment.class);
        // The about page shows HTML from the sys/article API; awaitPage fetches the same article
        // and waits for the WebView to be given HTML that contains it.
        awaitPage("about");
        activity.onBackPressed();
        awaitTop(MainFragment.class);
        tap(R.id.rl_question);
        awaitTop(QuestionFragment.class);
        final WebView faq = v(R.id.wv);
        // The FAQ page loads a URL on the server instead of HTML data.
        waitFor("faq url", () -> (backend.server().getBaseUrl() + "/res/question.html").equals(shadowOf(faq).getLastLoadedUrl()));
        activity.onBackPressed();
        awaitTop(MainFragment.class);

        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        tap(R.id.tv_register);
        awaitTop(RegisterFragment.class);
        tap(R.id.tv_service);
        awaitTop(AboutFragment.class);
        // The same AboutFragment shows the service terms and the privacy policy, with the toolbar
        // title changed to match.
        assertEquals(activity.getString(R.string.normal_service), text(R.id.tv_tb));
        awaitPage("service");
        activity.onBackPressed();
        awaitTop(RegisterFragment.class);
        tap(R.id.tv_private);
        awaitTop(AboutFragment.class);
        assertEquals(activity.getString(R.string.private_service), text(R.id.tv_tb));
        awaitPage("private");
    }

    @Test
    public void feedbackRefusesBlankAndTheServerStoresTheText() {
        openMe();
        tap(R.id.rl_feed_back);
        awaitTop(FeedBackFragment.class);
        // Input made only of spaces is refused as empty.
        type(R.id.et_feed_back, "   ");
        refused(R.id.tv_sub, "请输入留言");
        type(R.id.et_feed_back, "钟声 很好听");
        refused(R.id.tv_sub, "提交成功");
        awaitTop(MainFragment.class);
        // The server's stored feedback must contain the text with its inner space kept.
        assertTrue(backend.server().getFeedback().contains("钟声 很好听"));
    }

    @Test
    public void favouritesAndMessagesListPageAndOpenTheirRows() throws Exception {
        openMe();
        login("13800000000", "123456");
        String session = PersonalInfoUtils.getSessionId(activity);
        post("hall/collect", session, "id", "2");
        // Eleven exhibit favourites are one more than the first page shows (ten rows below), so
        // the eleventh row needs a load-more.
        int[] goods = {101, 105, 111, 112, 121, 122, 201, 202, 301, 302, 401};
        for (int id : goods) post("hall/goods/collect", session, "id", "" + id);
        for (int i = 0; i < 9; i++) post("sys/feed_back", session, "content", "反馈" + i);

        tap(R.id.rl_hall_collect);
        awaitTop(CollectHallFargment.class);
        awaitRows(1);
        // A failed refresh must end so that the list still answers the next pull; the network is
        // restored afterwards.
        TestEnv.failedPullsEnd(v(R.id.xrefreshview));
        row(0).findViewById(R.id.img_cover).performClick();
        awaitTop(HallDetailFragment.class);
        awaitRows(2); // hall 2 holds two exhibits
        activity.onBackPressed();
        awaitTop(CollectHallFargment.class);
        activity.onBackPressed();
        awaitTop(MainFragment.class);

        tap(R.id.rl_hall_goods_collect);
        awaitTop(CollectHallGoodsFragment.class);
        awaitRows(10);
        TestEnv.failedPullsEnd(v(R.id.xrefreshview)); // the next pull up still asks for page 1
        ((XRefreshView) v(R.id.xrefreshview)).notifyLoadMore();
        awaitRows(11);
        // Praising the first row raises its count to 1. The toast and the count update arrive
        // separately, so both are awaited.
        row(0).findViewById(R.id.img_praise).performClick();
        awaitToast("点赞成功");
        waitFor("praise count", () -> "1".equals(((TextView) row(0).findViewById(R.id.tv_praise)).getText().toString()));
        row(0).performClick();
        awaitTop(HallGoodsDetailFragment.class);
        waitFor("exhibit shown", () -> text(R.id.tv_name).length() > 0); // leaving before its reply crashes it
        activity.onBackPressed();
        awaitTop(CollectHallGoodsFragment.class);
        // a praise reply that comes after the list was emptied (a refresh with fewer rows) still lands
        row(0).findViewById(R.id.img_praise).performClick();
        ((HallGoodsCollectAdapter) ((RecyclerView) v(R.id.recycler_view_test_rv)).getAdapter()).setData(new ArrayList<>());
        awaitToast("取消点赞成功");
        activity.onBackPressed();
        awaitTop(MainFragment.class);

        tap(R.id.rl_msg_list);
        awaitTop(MsgListFargment.class);
        // With the nine feedback posts the message list also needs a second page: ten rows first,
        // eleven after load-more.
        awaitRows(10);
        TestEnv.failedPullsEnd(v(R.id.xrefreshview));
        ((XRefreshView) v(R.id.xrefreshview)).notifyLoadMore();
        awaitRows(11);
        assertEquals("意见反馈", ((TextView) row(0).findViewById(R.id.tv_nick_name)).getText().toString());
        activity.onBackPressed();
        awaitTop(MainFragment.class);

        // a session the server no longer knows: the exhibit favourites log out and return to the me page
        PersonalInfoUtils.setSessionId(activity, "expired");
        tap(R.id.rl_hall_goods_collect); // its 1001 reply may pop it before a wait could see it on top
        awaitTop(MainFragment.class);
        assertEquals("登录/注册", text(R.id.tv_nick_name));
    }

    /**
     * Posts straight to the server for the article of the given type and takes data.content from
     * the JSON reply. It then waits until the WebView's last loadDataWithBaseURL call carries HTML
     * containing that content.
     */
    private void awaitPage(final String type) throws Exception {
        final WebView wv = v(R.id.wv);
        final String body = new Gson().fromJson(post("sys/article", "", "type", type), JsonObject.class)
                .getAsJsonObject("data").get("content").getAsString();
        waitFor(type + " page", () -> shadowOf(wv).getLastLoadDataWithBaseURL() != null
                && shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(body));
    }

    /**
     * Each poll measures the list and lays it out by hand at 1000 by 20000, tall enough that every
     * awaited row gets a view holder. It counts data rows through the refresh library's adapter.
     */
    private void awaitRows(final int n) {
        waitFor(n + " rows", () -> {
            RecyclerView rv = v(R.id.recycler_view_test_rv);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 20000);
            return ((com.andview.refreshview.recyclerview.BaseRecyclerAdapter<?>) rv.getAdapter())
                    .getAdapterItemCount() == n;
        });
    }

    /**
     * Uses the same fixed layout so that the position has a bound holder; a position with no
     * holder makes this throw NullPointerException.
     */
    private View row(int position) {
        RecyclerView rv = v(R.id.recycler_view_test_rv);
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first ListView, or null if there is none; used to reach
     * the picker's list in its window.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies chunks until read returns -1. With a 4096-byte buffer, a blocking read does not
        // return 0, so the loop ends only at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A call straight to the server (setup the app's other tabs would make, or the expected page); its reply. */
    private static String post(String path, String session, String key, String value) throws Exception {
        // Posts form-encoded fields to the server's /api/v1/ path with the platform and session
        // id, as the app would. Only the value is URL-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server().getBaseUrl() + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("platform=android&session_id=" + session + "&" + key + "="
                    + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the reply sends the request; an HTTP error status makes getInputStream throw
        // before the check below.
        try (InputStream in = c.getInputStream()) {
            String reply = new String(read(in), "UTF-8");
            // Any reply without statusCode 200 fails the test with the reply as the message, so
            // setup errors show up here and not in a later wait.
            assertTrue(reply, reply.contains("\"statusCode\":200"));
            return reply;
        }
    }
}

/*
 * Drives the account flows of the fifth tab end to end against the backend stub, using the
 * Tab5Screens helpers to open the me page, tap, type and wait for a top fragment or a toast.
 * Covered are the gated rows and the double-back exit when logged out, mobile login checks, and
 * WeChat login through a built WeChat reply intent. Also covered are binding a mobile,
 * registration with its countdown, and resetting a forgotten password. Verification codes are read
 * from the server with lastCode, so each form gets the code that was actually sent.
 */
package www.zhihuatemple.com.fifth;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.wxapi.WXEntryActivity;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.BindMobileFragment;
import www.zhihuatemple.com.ui.fragment.fifth.CollectHallFargment;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.fifth.MsgListFargment;
import www.zhihuatemple.com.ui.fragment.fifth.PersonalFragment;
import www.zhihuatemple.com.ui.fragment.fifth.PwdForgetFragment;
import www.zhihuatemple.com.ui.fragment.fifth.RegisterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Tab 5, the account: me page, back on the root tab, mobile and WeChat login, bind a mobile, register, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class Tab5AccountTest extends Tab5Screens {

    @Test
    public void loggedOutMePageGatesItsRowsAndBackOnTheRootTabAsksAgain() {
        openMe();
        assertEquals("登录/注册", text(R.id.tv_nick_name));
        // While logged out, every one of these rows leads to LoginFragment, and back must return
        // to MainFragment before the next row is tried.
        for (int row : new int[]{R.id.rl_login, R.id.rl_hall_collect, R.id.rl_hall_goods_collect, R.id.rl_msg_list}) {
            tap(row);
            awaitTop(LoginFragment.class);
            activity.onBackPressed();
            awaitTop(MainFragment.class);
        }
        // On the root tab the first back only shows the press-again toast and leaves the activity
        // running; the second back finishes it.
        activity.onBackPressed();
        // Lets the toast be posted before its text is read.
        idle();
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mobileLoginRefusesBadInputAndAWrongPasswordThenLogsIn() {
        openMe();
        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        // The refusals come in a fixed order: missing mobile, then an invalid password ("123"),
        // then wrong credentials ("1234567"). Only "123456" logs in.
        refused(R.id.tv_login, "请填写手机号");
        type(R.id.et_login_mobile, "13800000000");
        type(R.id.et_login_pwd, "123");
        refused(R.id.tv_login, "请填写合法密码");
        type(R.id.et_login_pwd, "1234567");
        refused(R.id.tv_login, "手机号或密码错误");
        type(R.id.et_login_pwd, "123456");
        tap(R.id.tv_login);
        awaitTop(MainFragment.class);
        assertEquals("游客小明", text(R.id.tv_nick_name));
        final ImageView avatar = v(R.id.img_header);
        // The avatar loads asynchronously; the wait ends once Glide has put a decoded bitmap into
        // the view.
        waitFor("avatar", () -> avatar.getDrawable() != null && avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        assertTrue(PersonalInfoUtils.isHaveSessionId(activity));
        // logged in, the rows open their own pages
        tap(R.id.rl_hall_collect);
        awaitTop(CollectHallFargment.class);
        activity.onBackPressed();
        tap(R.id.rl_msg_list);
        awaitTop(MsgListFargment.class);
        activity.onBackPressed();
        tap(R.id.rl_login);
        awaitTop(PersonalFragment.class);
    }

    @Test
    public void weChatLoginAsksForWeChatThenExchangesItsCodeAndBindsAMobile() throws Exception {
        openMe();
        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        // With no WeChat package on the device, the button only shows a toast asking the user to
        // install WeChat.
        refused(R.id.image_wechat_login, "请先安装微信");

        TestEnv.installWeChat();
        tap(R.id.image_wechat_login);
        // Once the package is installed, the tap starts an activity in WeChat's package; the test
        // reads that intent back instead of running it.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, toWeChat.getComponent().getPackageName());

        // WeChat answers: its reply reaches WXEntryActivity, then the app comes back to the login page
        controller.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-user-1";
        // WXEntryActivity must finish after handling the reply, and by then it has stored the code
        // that the login page exchanges when the app resumes.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, TestEnv.weChatReply(resp)).setup().get().isFinishing());
        controller.restart().resume();
        awaitTop(MainFragment.class);
        assertTrue(text(R.id.tv_nick_name).startsWith("微信用户"));

        // a WeChat account has no mobile: the personal page offers to bind one
        tap(R.id.rl_login);
        awaitTop(PersonalFragment.class);
        // A WeChat account without a mobile shows bind-mobile and hides change-password; after
        // binding, the two swap.
        assertEquals(View.VISIBLE, v(R.id.rl_bind_mobile).getVisibility());
        assertEquals(View.GONE, v(R.id.rl_rest_pwd).getVisibility());
        tap(R.id.rl_bind_mobile);
        awaitTop(BindMobileFragment.class);
        type(R.id.et_re_mobile, "13700000001");
        tap(R.id.tv_valid_code);
        // The code button is disabled once the send succeeds, so the server holds the code before
        // lastCode reads it.
        waitFor("code sent", () -> !v(R.id.tv_valid_code).isEnabled());
        type(R.id.et_re_valid, backend.server().lastCode("13700000001"));
        type(R.id.et_re_pwd, "abcd");
        tap(R.id.tv_rest_pwd);
        awaitTop(PersonalFragment.class);
        assertEquals(View.GONE, v(R.id.rl_bind_mobile).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rl_rest_pwd).getVisibility());
        assertEquals("13700000001", PersonalInfoUtils.getMobile(activity));
    }

    @Test
    public void registerCountsDownChecksTheFormInOrderAndLogsIn() {
        openMe();
        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        tap(R.id.tv_register);
        awaitTop(RegisterFragment.class);
        // The register form is checked field by field, and each refusal names the first field
        // still missing.
        refused(R.id.tv_register_member, "请填写昵称");
        type(R.id.et_re_nick, "新朋友");
        refused(R.id.tv_register_member, "请填写手机号");
        type(R.id.et_re_mobile, "13600000002");
        refused(R.id.tv_register_member, "请获取验证码");

        tap(R.id.tv_valid_code);
        waitFor("code sent", () -> !v(R.id.tv_valid_code).isEnabled());
        // The countdown starts at 60 seconds. Advancing the main looper clock by one second shows
        // 59, so the countdown ticks on the main thread.
        assertEquals("60秒", text(R.id.tv_valid_code));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(R.id.tv_valid_code));

        // A different mobile is refused before the empty code is, because the form compares the
        // number against the one the code was sent to.
        type(R.id.et_re_mobile, "13600000003");
        refused(R.id.tv_register_member, "请输入和获取验证码相同的手机号");
        type(R.id.et_re_mobile, "13600000002");
        refused(R.id.tv_register_member, "请填写验证码");
        // Types a code that differs from the one sent: 111111 if the server sent 000000, otherwise
        // 000000. The server then answers with its wrong-code error.
        type(R.id.et_re_valid, "000000".equals(backend.server().lastCode("13600000002")) ? "111111" : "000000");
        refused(R.id.tv_register_member, "请填写合法密码");
        type(R.id.et_re_pwd, "pass1");
        refused(R.id.tv_register_member, "验证码错误");

        // After sixty more seconds the countdown is over and the button is back to its first label
        // and enabled, yet the code already sent still registers below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(v(R.id.tv_valid_code).isEnabled());
        assertEquals("发送验证码", text(R.id.tv_valid_code));

        type(R.id.et_re_valid, backend.server().lastCode("13600000002"));
        tap(R.id.tv_register_member);
        awaitTop(MainFragment.class);
        assertEquals("新朋友", text(R.id.tv_nick_name));
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        openMe();
        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        tap(R.id.tv_forget_pwd);
        awaitTop(PwdForgetFragment.class);
        type(R.id.et_re_mobile, "13900000000");
        tap(R.id.tv_valid_code);
        waitFor("code sent", () -> !v(R.id.tv_valid_code).isEnabled());
        type(R.id.et_re_valid, backend.server().lastCode("13900000000"));
        type(R.id.et_re_pwd, "newpass");
        tap(R.id.tv_rest_pwd);
        // A successful reset shows this toast and returns to the login page, where the new
        // password then logs in.
        awaitToast("找回密码成功，请重新登录");
        awaitTop(LoginFragment.class);
        type(R.id.et_login_mobile, "13900000000");
        type(R.id.et_login_pwd, "newpass");
        tap(R.id.tv_login);
        awaitTop(MainFragment.class);
        assertEquals("小红", text(R.id.tv_nick_name));
    }
}

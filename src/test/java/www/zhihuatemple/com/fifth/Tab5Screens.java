package www.zhihuatemple.com.fifth;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.yokeyword.fragmentation.SupportFragment;

import org.junit.ClassRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.FifthMainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** What the tab 5 tests share: the backend, the app started on the fifth tab, taps, typing and waiting. */
public abstract class Tab5Screens {

    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts the app and taps the fifth tab of the bottom bar: the me page. */
    FifthMainFragment openMe() {
        TestEnv.nameNetworks();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        idle();
        FifthMainFragment me = activity.findFragment(FifthMainFragment.class);
        assertTrue(me.isSupportVisible());
        return me;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on top of the activity's stack (Glide adds headless fragments too). */
    Fragment top() {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isRemoving()) return f;
        }
        return null;
    }

    void awaitTop(final Class<?> page) {
        waitFor(page.getSimpleName() + " on top", () -> top() != null && top().getClass() == page
                && top().getView() != null);
    }

    /** A view of the top page, or of the me page while MainFragment is on top. */
    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        Fragment page = top() instanceof MainFragment ? activity.findFragment(FifthMainFragment.class) : top();
        return (T) page.getView().findViewById(id);
    }

    void tap(int id) {
        v(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    static void awaitToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the button and expects the toast, clearing the last one first. */
    void refused(int button, String toast) {
        ShadowToast.reset();
        tap(button);
        awaitToast(toast);
    }

    /** From the me page (logged out): the login page, mobile and password, back on the me page logged in. */
    void login(String mobile, String pwd) {
        tap(R.id.rl_login);
        awaitTop(LoginFragment.class);
        type(R.id.et_login_mobile, mobile);
        type(R.id.et_login_pwd, pwd);
        tap(R.id.tv_login);
        awaitTop(MainFragment.class);
    }
}

/*
 * Base for the tab 2 tests. It provides a backend rule for the whole class, an activity rebuilt
 * before every test with its second bottom tab selected, and helpers that poll the UI through
 * TestEnv.waitFor. top() finds the page the user sees, row() lays out a list position, text(),
 * icon() and waitForText() read views, and login() stores a server session so login-gated taps
 * succeed.
 */
package www.zhihuatemple.com.second;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.utils.Md5;
import www.zhihuatemple.com.utils.PersonalInfoUtils;

import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** What the tab 2 tests share: the backend, the app started on tab 2, waiting, logging in, reading views. */
public abstract class Tab2Support {

    /**
     * As a ClassRule, one backend serves all tests of a subclass, and JUnit requires the field to
     * be static.
     */
    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    /**
     * Set anew by startOnTab2 before each test; tests pause and resume the activity through
     * controller.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startOnTab2() {
        TestEnv.nameNetworks();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // Idling lets the click on child 1, the second tab, switch pages before any test starts.
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by 20 ms and runs what falls due, so posts with short
        // delays, such as toasts, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until a fragment of that class is the one on top of the activity's stack, with its view. */
    <T extends Fragment> T top(final Class<T> type) {
        // The last fragment in the manager's list is taken as the top page. Requiring its view
        // lets callers read the view at once.
        waitFor(type.getSimpleName() + " on top", () -> {
            List<Fragment> all = activity.getSupportFragmentManager().getFragments();
            Fragment last = all.isEmpty() ? null : all.get(all.size() - 1);
            return type.isInstance(last) && last.getView() != null;
        });
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        return type.cast(all.get(all.size() - 1));
    }

    /** Logs in through the server's mobile/login with a seeded account and keeps the session as LoginFragment does. */
    void login() throws Exception {
        // Talks to the server directly rather than through the UI, and sends the password as
        // upper-case MD5 hex.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiContext.HTTP_PRE + ApiContext.MOBILE_LOGIN).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("platform=android&session_id=&mobile=13800000000&pwd=" + Md5.encrypt("123456").toUpperCase())
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Storing the reply's session_id is what makes later app requests count as logged in.
        PersonalInfoUtils.setSessionId(activity,
                reply.getAsJsonObject("data").get("session_id").getAsString());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows that text. */
    static void waitForText(final View root, final int id, final String expected) {
        waitFor(expected + " shown", () -> expected.equals(text(root, id)));
    }

    static int icon(View root, int id) {
        // Reads the resource id that the shadow drawable was created from, so it can be compared
        // with R.drawable values.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The laid-out row of the list at that adapter position. */
    static View row(final RecyclerView list, final int position) {
        // Scrolling first lays out the row; an off-screen position has no view holder, and the
        // wait would never end.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

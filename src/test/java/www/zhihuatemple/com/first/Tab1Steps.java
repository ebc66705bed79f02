package www.zhihuatemple.com.first;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.yokeyword.fragmentation.SupportFragment;
import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Steps the tab 1 tests share: start the app on the first tab, wait for a page, ask the backend directly. */
final class Tab1Steps {

    private Tab1Steps() {
    }

    /** Starts the app (MainActivity) and taps the first tab of the bottom bar. */
    static ActivityController<MainActivity> startOnFirstTab() {
        TestEnv.nameNetworks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((ViewGroup) controller.get().findViewById(R.id.bottomBar)).getChildAt(0).performClick();
        idle();
        return controller;
    }

    /** Posts a form to the backend the app uses (api.base) and returns its reply, which must be a success. */
    static JsonObject post(String path, String... kv) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder().add("platform", "android");
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        String body = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("api.base") + path)
                .post(form.build()).build()).execute().body().string();
        JsonObject o = new JsonParser().parse(body).getAsJsonObject();
        assertEquals(body, 200, o.get("statusCode").getAsInt());
        return o;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until a fragment of the type is the page the user sees. */
    static <T extends SupportFragment> T waitForFragment(MainActivity activity, Class<T> type) {
        Object[] f = new Object[1];
        waitFor(type.getSimpleName() + " showing",
                () -> (f[0] = activity.findFragment(type)) != null && ((SupportFragment) f[0]).isSupportVisible());
        return type.cast(f[0]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

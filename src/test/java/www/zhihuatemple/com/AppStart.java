package www.zhihuatemple.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.ui.view.BottomBarTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (not part of the test run; README: start command):
 * the backend replacement of stubs/server on 127.0.0.1, the app pointed at it (api.base), then the launcher
 * activity of the manifest, started under Robolectric as Android starts an app. Prints the bottom bar's tab
 * titles and saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    /** How long the first screen may take to get its data and pictures from the backend. */
    private static final long SETTLE_MILLIS = 4000;

    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + backend.server().getBaseUrl());
        TestEnv.nameNetworks();
        Context context = RuntimeEnvironment.getApplication();
        // the launcher activity, as the manifest names it (MAIN / LAUNCHER)
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup();
        Activity activity = controller.get();

        // let the screen's requests and pictures arrive, running what they post to the main thread
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + activity.getClass().getSimpleName());
        List<String> titles = new ArrayList<>();
        collectTabTitles(activity.findViewById(R.id.bottomBar), titles);
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("tab " + (i + 1) + ": " + titles.get(i));
        }
        assertEquals(5, titles.size());

        File png = new File("target", "screen.png");
        saveScreen(activity, png);
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTabTitles(View view, List<String> titles) {
        if (view instanceof BottomBarTab) {
            titles.add(firstText((ViewGroup) view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTabTitles(group.getChildAt(i), titles);
            }
        }
    }

    private static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
            if (child instanceof ViewGroup) {
                String text = firstText((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void saveScreen(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

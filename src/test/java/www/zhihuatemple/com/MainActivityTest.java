/*
 * Checks the app's first screen under Robolectric. With the backend stub running and the network
 * types named, MainActivity is set up and the main looper is drained. The test then requires a
 * visible MainFragment and a bottom bar of exactly five BottomBarTab children in title order, with
 * only the first selected. It also requires the first tab's root fragment to be visible and the
 * second tab's root to exist but be hidden.
 */
package www.zhihuatemple.com;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.first.FirstMainFragment;
import www.zhihuatemple.com.ui.fragment.second.SecondMainFragment;
import www.zhihuatemple.com.ui.view.BottomBarTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from MainActivity on MainFragment: five tabs, the first tab's root showing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A class rule, so the server is up and api.base is set before any app class reads it.
     */
    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    @Test
    public void startsOnMainFragmentWithFiveTabsAndTheFirstShowing() {
        // Must run before the activity is built, because the network check reads these type names.
        TestEnv.nameNetworks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main thread, so the fragments checked below are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();

        MainFragment main = activity.findFragment(MainFragment.class);
        assertNotNull(main);
        assertTrue(main.isVisible());

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottomBar);
        int[] titles = {R.string.home_first, R.string.home_second, R.string.home_third,
                R.string.home_fourth, R.string.home_fifth};
        // The child count must equal the number of titles, and each child is cast to BottomBarTab
        // below, so the bar holds nothing else.
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            BottomBarTab tab = (BottomBarTab) bar.getChildAt(i);
            assertTrue(hasText(tab, activity.getString(titles[i])));
            // Only the first tab may be selected: i == 0 is true for index 0 and false for indexes
            // 1 to 4.
            assertEquals(i == 0, tab.isSelected());
        }

        FirstMainFragment first = activity.findFragment(FirstMainFragment.class);
        assertNotNull(first);
        assertTrue(first.isVisible());
        // The second tab's root is expected to exist already but not be visible.
        assertFalse(activity.findFragment(SecondMainFragment.class).isVisible());
    }

    /**
     * Depth-first search for any TextView whose text equals the string. contentEquals compares
     * characters only, so styled text still matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

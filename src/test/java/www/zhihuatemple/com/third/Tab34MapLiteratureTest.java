/*
 * Exercises the map tab (index 2) and the literature tab (index 3). On the map, markers must
 * follow the image through a drag and a pinch, open hall dialogs and answer the legend buttons;
 * the literature tests cover paging, the viewer and the offline cache. Helpers click views, build
 * multi-pointer MotionEvents, snapshot the image matrix, and spot a newly opened dialog by
 * comparing the latest dialog before and after a tap. Backend data arrives asynchronously, so the
 * tests wait with waitFor before asserting. The offline tests load once online, mark every network
 * disconnected and start a fresh activity that must show what was cached. startOnTab is shared
 * with ScanExhibitTest.
 */
package www.zhihuatemple.com.third;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.adapter.LiteratureDetailAdapter;
import www.zhihuatemple.com.ui.fragment.fourth.FourthMainFragment;
import www.zhihuatemple.com.ui.fragment.fourth.LiterDetailFragment;
import www.zhihuatemple.com.ui.fragment.fourth.LiterViewFragment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.fragment.third.ThridMainFragment;
import www.zhihuatemple.com.ui.view.EyeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Tabs 3 and 4: the map with its markers and legend, the literature categories, items and viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class Tab34MapLiteratureTest {

    /**
     * As a class rule it is set up once before the first test and torn down after the last,
     * serving every test in this class.
     */
    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    /**
     * tab is a zero-based child index of the bottom bar: 2 opens the map tab and 3 the literature
     * tab.
     */
    static MainActivity startOnTab(int tab) {
        // setup() creates, starts and resumes the activity and makes it visible, so the bottom bar
        // exists and can be clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(tab).performClick();
        // Lets the tab switch posted by the click finish before callers look up the tab's
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the shadow manager reports is marked disconnected, so an activity started
        // afterwards finds no connection.
        for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ViewGroup mapLayout(MainActivity activity) {
        return (ViewGroup) activity.findFragment(ThridMainFragment.class).getView().findViewById(R.id.ab_layout);
    }

    /** Marker i (the code tags each marker with its index). */
    private static View marker(ViewGroup layout, int i) {
        // findViewWithTag compares with equals, so the autoboxed Integer i matches only an Integer
        // tag, not a string such as "0".
        return layout.findViewWithTag(i);
    }

    private static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids run 0..n-1 in pair order, matching
        // the pointer index encoded into ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, buttons, device, edge flags, source
        // and flags are 0, with precision 1. The event is dispatched straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] matrix(View img) {
        float[] f = new float[9];
        // The nine values are copied out, so the returned array is a snapshot that later gestures
        // do not change.
        new Matrix(((android.widget.ImageView) img).getImageMatrix()).getValues(f);
        return f;
    }

    /** Taps marker i; the dialog it opened, or null. */
    private static EyeDialog tapMarker(MainActivity activity, int i) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        marker(mapLayout(activity), i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog after = ShadowDialog.getLatestDialog();
        // Compared by identity: if the tap opens nothing, or shows the same dialog object again,
        // the result is null.
        return after == before ? null : (EyeDialog) after;
    }

    @Test
    public void mapMarkersFollowDragAndPinchAndATapOpensTheHallByItsNumber() throws Exception {
        TestEnv.nameNetworks();
        final MainActivity activity = startOnTab(2);
        ViewGroup layout = mapLayout(activity);
        View map = layout.findViewById(R.id.marix_img);
        // Markers 0 to 7 start visible, while 8 to 10, which the legend buttons control, start
        // invisible.
        for (int i = 0; i < 11; i++) {
            assertEquals(i < 8 ? View.VISIBLE : View.INVISIBLE, marker(layout, i).getVisibility());
        }
        // The tap is retried until the hall data from the backend has arrived and a tap actually
        // opens a dialog.
        waitFor("marker 0 dialog", () -> tapMarker(activity, 0) != null);

        // drag by (30, 50): map and markers move alike
        float x0 = marker(layout, 0).getX(), y0 = marker(layout, 0).getY();
        float[] m0 = matrix(map);
        // A down at (200, 300) and a move to (230, 350) is a drag of (30, 50). The image
        // translation must change by exactly that, and marker 0 must move by it within 1 px.
        touch(map, MotionEvent.ACTION_DOWN, 200, 300);
        touch(map, MotionEvent.ACTION_MOVE, 230, 350);
        touch(map, MotionEvent.ACTION_UP, 230, 350);
        float[] m1 = matrix(map);
        assertEquals(30, m1[Matrix.MTRANS_X] - m0[Matrix.MTRANS_X], 0.01);
        assertEquals(50, m1[Matrix.MTRANS_Y] - m0[Matrix.MTRANS_Y], 0.01);
        assertEquals(x0 + 30, marker(layout, 0).getX(), 1);
        assertEquals(y0 + 50, marker(layout, 0).getY(), 1);

        // pinch from 100 px to 250 px and on to 150 px apart: the map and the markers' spread grow 1.5 times
        float gap = marker(layout, 2).getY() - marker(layout, 0).getY();
        // A spread above 100 px makes the 1.5x change clearly larger than the 2 px tolerance used
        // below.
        assertTrue(gap > 100);
        touch(map, MotionEvent.ACTION_DOWN, 200, 300);
        // Pointer index 1 goes down at (300, 300), 100 px from the first finger.
        touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 300);
        touch(map, MotionEvent.ACTION_MOVE, 125, 300, 375, 300); // past the 2x limit, then back within the pinch
        // Now 150 px apart, so the expected 1.5x is 150/100 measured from the pinch start. The
        // scale must be taken relative to that first spread, not built up from the clamped 2x
        // step, which would give 2 × 150/250 = 1.2.
        touch(map, MotionEvent.ACTION_MOVE, 175, 300, 325, 300);
        touch(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 175, 300, 325, 300);
        touch(map, MotionEvent.ACTION_UP, 175, 300);
        // Both the map scale and the marker spread are compared with their values before the
        // pinch.
        assertEquals(1.5f * m1[Matrix.MSCALE_X], matrix(map)[Matrix.MSCALE_X], 0.01);
        assertEquals(1.5f * gap, marker(layout, 2).getY() - marker(layout, 0).getY(), 2);

        // marker 0 is "no-rlg": 如来殿 (ZH07), exhibition 万佛龛
        EyeDialog dialog = tapMarker(activity, 0);
        assertTrue(dialog.isShowing());
        assertEquals("万佛龛", text(dialog.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("如来殿", text(dialog.getWindow().getDecorView(), R.id.tv_name_des));
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click on the dialog's content root dismisses the dialog and opens the page of the
        // hall it named.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        final HallDetailFragment hall = activity.findFragment(HallDetailFragment.class);
        assertEquals("如来殿", text(hall.getView(), R.id.tv_tb));
        // The hall's exhibits arrive later, so their count is polled.
        waitFor("hall exhibits", () -> ((RecyclerView) hall.getView().findViewById(R.id.recycler_view_test_rv))
                .getAdapter().getItemCount() >= 2);
    }

    @Test
    public void mapOfflineUsesTheCachedListAndTheLegendShowsOneYellowMarker() throws Exception {
        TestEnv.nameNetworks();
        final MainActivity online = startOnTab(2);
        // Waiting for the online activity to show a dialog ensures the map list has loaded, and so
        // could be cached, before going offline.
        waitFor("marker 1 dialog", () -> tapMarker(online, 1) != null);
        goOffline();
        MainActivity activity = startOnTab(2);
        // There is no waitFor here: the cached list must be usable as soon as the offline activity
        // is set up and idled.
        assertEquals("寺院音乐", text(tapMarker(activity, 1).getWindow().getDecorView(), R.id.tv_name));

        // legends: service, store, toilet (added last); toilet → 8, store → 9, service → 10, one at a time
        ViewGroup layout = mapLayout(activity);
        int n = layout.getChildCount();
        // The legend buttons are the last three children of the map layout, in the order service,
        // store, toilet.
        View service = layout.getChildAt(n - 3), store = layout.getChildAt(n - 2), toilet = layout.getChildAt(n - 1);
        View[] taps = {toilet, service, store, store};
        // The marker expected visible after each tap: toilet shows 8, service switches to 10,
        // store to 9, and a second store tap hides all three (-1 matches none).
        int[] shown = {8, 10, 9, -1};
        for (int t = 0; t < taps.length; t++) {
            taps[t].performClick();
            for (int i = 8; i <= 10; i++) {
                assertEquals(i == shown[t] ? View.VISIBLE : View.INVISIBLE, marker(layout, i).getVisibility());
            }
            // Only the selected state of store and service is checked; the toilet button's is not
            // asserted.
            assertEquals(shown[t] == 9, store.isSelected());
            assertEquals(shown[t] == 10, service.isSelected());
        }
    }

    @Test
    public void literatureCategoriesItemsAndViewer() throws Exception {
        TestEnv.nameNetworks();
        final MainActivity activity = startOnTab(3);
        final View page = activity.findFragment(FourthMainFragment.class).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_test_rv);
        // The holder at position 2 exists only once at least three categories are bound.
        waitFor("three literature categories", () -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("经典", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        // info icon: the category's introduction
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_click_detail).performClick();
        // Read right after the click with no idle, so the click must show the dialog
        // synchronously.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("经典", text(dialog, R.id.view_dialog_title));
        assertEquals("寺内收藏的佛教经典。", text(dialog, R.id.view_dialog_content));
        ShadowDialog.getLatestDialog().dismiss();

        // cover: the category's 12 items in a 3-column grid, 10 a page: load more appends, refresh starts over
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View literPage = activity.findFragment(LiterDetailFragment.class).getView();
        final RecyclerView grid = (RecyclerView) literPage.findViewById(R.id.recycler_view_test_rv);
        final LiteratureDetailAdapter items = (LiteratureDetailAdapter) grid.getAdapter();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first page holds 10 of the category's 12 items.
        waitFor("10 literature items", () -> items.getAdapterItemCount() == 10);
        XRefreshView refresh = (XRefreshView) literPage.findViewById(R.id.xrefreshview);
        TestEnv.failedPullsEnd(refresh); // the next pull up still asks for page 1
        // Loading more must append the remaining 2 items, giving 12, with the last at index 11.
        refresh.notifyLoadMore();
        waitFor("12 literature items", () -> items.getAdapterItemCount() == 12);
        assertEquals("坛经", items.getItem(11).getName());
        // Refresh drops the appended items and reloads the first page only, so the count falls
        // back to 10.
        refresh.startRefresh();
        waitFor("10 literature items again", () -> items.getAdapterItemCount() == 10);
        // The grid rebinds after the refresh, so item 1's holder is awaited before it is clicked.
        waitFor("grid item 1", () -> grid.findViewHolderForAdapterPosition(1) != null);

        // item 1 opens the viewer over the loaded items there; swipe on; a tap closes it
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager vp = (ViewPager) activity.findFragment(LiterViewFragment.class).getView().findViewById(R.id.vp);
        // The viewer pages over the 10 loaded items, not all 12, and opens at the tapped position
        // 1.
        assertEquals(10, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        // false jumps without smooth scrolling, so a single idle settles the pager.
        vp.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        // ViewPager child order need not follow page order, so the page for item 2 is found by its
        // name.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if ("法华经".equals(text(vp.getChildAt(i), R.id.tv_name))) shown = vp.getChildAt(i);
        }
        // A tap on the shown page closes the viewer and returns to the category page.
        shown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findFragment(LiterViewFragment.class));
        assertTrue(activity.findFragment(LiterDetailFragment.class).isSupportVisible());
    }

    @Test
    public void literatureCategoriesIgnoreAnEmptyPageAndShowTheCacheOffline() throws Exception {
        TestEnv.nameNetworks();
        MainActivity activity = startOnTab(3);
        XRefreshView refresh = (XRefreshView) activity.findFragment(FourthMainFragment.class).getView()
                .findViewById(R.id.xrefreshview);
        final RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findFragment(FourthMainFragment.class)
                .getView().findViewById(R.id.recycler_view_test_rv)).getAdapter();
        // At least 3 categories must have loaded before the count is taken.
        waitFor("literature categories", () -> adapter.getItemCount() >= 3);
        int count = adapter.getItemCount();
        TestEnv.failedPullsEnd(refresh);
        refresh.notifyLoadMore();   // page 1 is past the end: the list stays
        // An empty page gives nothing to wait for, so the test sleeps to let the request finish,
        // then idles to deliver the reply before checking that the count is unchanged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, adapter.getItemCount());

        goOffline();
        // A fresh activity started offline must fill the list from the categories cached by the
        // online run above.
        MainActivity offline = startOnTab(3);
        RecyclerView cached = (RecyclerView) offline.findFragment(FourthMainFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        waitFor("cached literature categories", () -> cached.findViewHolderForAdapterPosition(2) != null);
        assertEquals("乐谱", text(cached.findViewHolderForAdapterPosition(2).itemView, R.id.tv_name));
    }
}

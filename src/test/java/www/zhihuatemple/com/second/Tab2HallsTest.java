/*
 * Drives tab 2's hall list and a hall's detail page against the class's backend. Tests reach a
 * hall either by tapping a cover in the list (openHall) or by starting HallDetailFragment directly
 * with a hall number. They then check the exhibit rows, the self-turning banner, the panorama
 * link, and the collect and praise buttons, which need login() first. Every wait goes through
 * waitFor, top and row from Tab2Support, so assertions read views only after the backend reply has
 * been bound.
 */
package www.zhihuatemple.com.second;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.adapter.HallAdapter;
import www.zhihuatemple.com.orm.HallResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicListFragment;
import www.zhihuatemple.com.ui.fragment.second.HallChildDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.HallGoodsDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.ViewDetailFragment;
import www.zhihuatemple.com.ui.fragment.second.SecondMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;

/** Tab 2: the hall list, a hall's detail, collecting it, its exhibit rows and the panorama. */
@RunWith(RobolectricTestRunner.class)
public class Tab2HallsTest extends Tab2Support {

    @Test
    public void hallListRefreshesLoadsTheNextPageAndACoverOpensTheHall() {
        View page = activity.findFragment(SecondMainFragment.class).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_test_rv);
        final HallAdapter adapter = (HallAdapter) list.getAdapter();
        // The seeded list has eight halls, fewer than one page of ten, so rows 0 and 7 are the
        // first and last halls.
        waitFor("8 halls", () -> adapter.getAdapterItemCount() == 8);
        assertEquals("大殿", text(row(list, 0), R.id.tv_name));
        assertEquals("展示区", text(row(list, 7), R.id.tv_name));

        // pull down: page 0 again, in place of the list
        final HallResp first = adapter.getItem(0);
        XRefreshView refresh = (XRefreshView) page.findViewById(R.id.xrefreshview);
        refresh.startRefresh();
        waitFor("hall list reloaded", () -> adapter.getItem(0) != first);
        assertEquals(8, adapter.getAdapterItemCount());
        // pull up: page 1 (empty: 8 halls, 10 a page) is appended; page 0 is not fetched twice
        refresh.notifyLoadMore();
        // The hint is the second child of the load-more view's first child, so this path follows
        // the custom footer's layout.
        final TextView hint = (TextView) ((ViewGroup) ((ViewGroup) adapter.getCustomLoadMoreView()).getChildAt(0)).getChildAt(1);
        // With ten halls a page and eight in total, page 1 is empty, so the footer reports
        // completion and the count stays at 8.
        waitFor("load-more hint 加载完成", () -> "加载完成".contentEquals(hint.getText()));
        assertEquals(8, adapter.getAdapterItemCount());

        row(list, 0).findViewById(R.id.img_cover).performClick();
        HallDetailFragment hall = top(HallDetailFragment.class);
        assertEquals("大殿", text(hall.getView(), R.id.tv_tb));
    }

    @Test
    public void hallOpenedByNumberShowsBannerAndExhibitsAndItsCollectIsLoginGatedAndToggles() throws Exception {
        // the map's EyeDialog opens a hall by its number this way
        Bundle args = new Bundle();
        // Only hall_no is given, with no hall id, so the page must look the hall up by its number.
        args.putString("hall_no", "ZH01");
        args.putString("hall_name", "大殿");
        activity.findFragment(MainFragment.class).startBrotherFragment(HallDetailFragment.newInstance(args));
        View hall = top(HallDetailFragment.class).getView();
        final RecyclerView list = (RecyclerView) hall.findViewById(R.id.recycler_view_test_rv);
        // More than one item means at least one exhibit row besides the footer.
        waitFor("hall exhibits", () -> list.getAdapter().getItemCount() > 1);
        assertEquals("藻井", text(row(list, 0), R.id.tv_name));
        assertEquals("明代木雕藻井", text(row(list, 0), R.id.tv_des));
        assertEquals("0", text(row(list, 0), R.id.tv_praise));
        assertEquals("经幢", text(row(list, 4), R.id.tv_name));
        // Three banner pages and three indicator children must agree; both are looked up from the
        // window root.
        ViewPager banner = (ViewPager) hall.getRootView().findViewById(R.id.index_viewpager);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) hall.getRootView().findViewById(R.id.viewGroup_hom_viewpager)).getChildCount());
        waitFor("the banner's next picture", () -> banner.getCurrentItem() == 1); // it turns by itself
        TestEnv.failedPullsEnd(hall.findViewById(R.id.xrefreshview));
        assertEquals(R.drawable.hall_collect, icon(hall, R.id.img_collect));

        // While logged out, the collect tap opens login, and back returns to the hall.
        hall.findViewById(R.id.img_collect).performClick();
        top(LoginFragment.class);
        activity.onBackPressed();
        top(HallDetailFragment.class);

        login();
        // the hall was opened by number: the collect sends the hall_id of the reply
        hall.findViewById(R.id.img_collect).performClick();
        // The icon flips from hall_collect to hall_collected and back. waitFor polls it because
        // each toggle waits on the backend.
        waitFor("collected icon", () -> icon(hall, R.id.img_collect) == R.drawable.hall_collected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        hall.findViewById(R.id.img_collect).performClick();
        waitFor("uncollected icon", () -> icon(hall, R.id.img_collect) == R.drawable.hall_collect);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        // This is the same thread check as on the exhibit page: leaving the hall must stop its
        // banner thread.
        int running = TestEnv.threadsOf(HallDetailFragment.class);
        activity.onBackPressed();
        waitFor("the banner thread to end", () -> TestEnv.threadsOf(HallDetailFragment.class) == running - 1);
    }

    @Test
    public void exhibitRowsOpenByTheirJumpType() {
        final RecyclerView list = openHall(0);
        // Rows 0 to 3 have different jump types, leading to an exhibit page, a child hall list,
        // the music list and an AR toast.
        row(list, 0).performClick();
        waitForText(top(HallGoodsDetailFragment.class).getView(), R.id.tv_name, "藻井");
        activity.onBackPressed();

        // The exhibit page was popped, so the hall's list is read from the fragment that is now on
        // top.
        row(top(HallDetailFragment.class).getView().findViewById(R.id.recycler_view_test_rv), 1).performClick();
        View child = top(HallChildDetailFragment.class).getView();
        assertEquals("殿内塑像", text(child, R.id.tv_tb));
        RecyclerView children = (RecyclerView) child.findViewById(R.id.recycler_view_test_rv);
        waitFor("child hall rows", () -> children.getAdapter().getItemCount() > 3); // 3 rows and the footer
        TestEnv.failedPullsEnd(child.findViewById(R.id.xrefreshview));
        assertEquals("释迦牟尼像", text(row(children, 0), R.id.tv_name));
        assertEquals("十八罗汉", text(row(children, 2), R.id.tv_name));
        activity.onBackPressed();

        // Back from the child hall, the earlier list reference still belongs to the same hall
        // page.
        row(list, 2).performClick();
        top(MusicListFragment.class);
        activity.onBackPressed();

        row(list, 3).performClick();
        // The AR row only shows a toast; idle lets the toast post, and the hall stays on top.
        idle();
        assertEquals("跳转到AR", ShadowToast.getTextOfLatestToast());
        top(HallDetailFragment.class);
    }

    @Test
    public void praiseFromARowIsLoginGatedAndTogglesThatRow() throws Exception {
        RecyclerView list = openHall(0);
        View exhibit = row(list, 4);
        // While logged out, a row's praise tap goes to login too.
        exhibit.findViewById(R.id.img_praise).performClick();
        top(LoginFragment.class);
        activity.onBackPressed();
        top(HallDetailFragment.class);

        login();
        // The row is fetched again after each step, because rebinding may give the position a new
        // view.
        row(list, 4).findViewById(R.id.img_praise).performClick();
        waitFor("praise count 1", () -> "1".equals(text(row(list, 4), R.id.tv_praise)));
        assertEquals(R.drawable.praise, icon(row(list, 4), R.id.img_praise));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // Row 3 keeps 0, so only the tapped row's count changes.
        assertEquals("0", text(row(list, 3), R.id.tv_praise));
        row(list, 4).findViewById(R.id.img_praise).performClick();
        waitFor("praise count 0", () -> "0".equals(text(row(list, 4), R.id.tv_praise)));
        assertEquals(R.drawable.unpraise, icon(row(list, 4), R.id.img_praise));
        assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panoramaShowsTheHallsViewUrlAndABlankOneStopsAtTheToast() {
        openHall(0);
        top(HallDetailFragment.class).getView().findViewById(R.id.rl_view).performClick();
        WebView web = (WebView) top(ViewDetailFragment.class).getView().findViewById(R.id.wv);
        // Hall 0's panorama URL is the backend base plus /view/hall/1.
        assertEquals(backend.server().getBaseUrl() + "/view/hall/1", shadowOf(web).getLastLoadedUrl());
        // Two presses close the panorama and the hall, so openHall can tap the list again.
        activity.onBackPressed();
        activity.onBackPressed();

        openHall(7); // 展示区 has no panorama
        top(HallDetailFragment.class).getView().findViewById(R.id.rl_view).performClick();
        idle();
        assertEquals("当前没有全景观展 ", ShadowToast.getTextOfLatestToast());
        // The blank URL stops at the toast, so no ViewDetailFragment is ever added.
        assertNull(activity.findFragment(ViewDetailFragment.class));
    }

    /** Taps the cover of the hall at that position of the tab 2 list; the hall's exhibits are then shown. */
    private RecyclerView openHall(int position) {
        final RecyclerView halls = (RecyclerView) activity.findFragment(SecondMainFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        // position must be below the loaded count before its row can be fetched.
        waitFor("hall list", () -> ((HallAdapter) halls.getAdapter()).getAdapterItemCount() > position);
        row(halls, position).findViewById(R.id.img_cover).performClick();
        final RecyclerView list = (RecyclerView) top(HallDetailFragment.class).getView()
                .findViewById(R.id.recycler_view_test_rv);
        // More than one item means the footer plus at least one exhibit row.
        waitFor("hall exhibits", () -> list.getAdapter().getItemCount() > 1);
        return list;
    }
}

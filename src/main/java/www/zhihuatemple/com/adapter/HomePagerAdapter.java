/*
 * Supplies a ViewPager's three tabs, an article page, a building page and a music page, each
 * titled from the titles array at the same index.
 */
package www.zhihuatemple.com.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import www.zhihuatemple.com.ui.fragment.first.ArticleFragment;
import www.zhihuatemple.com.ui.fragment.first.BuildingFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicFargment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"展讯","看-明代建筑","听-古代音乐"};
    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Each call creates a new fragment with null arguments, and FragmentPagerAdapter asks for one
     * only when it holds no fragment for that position yet. Any position outside 0 to 2 gets null.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ArticleFragment.newInstance(null);
        } else if (position == 1) {
            return BuildingFragment.newInstance(null);
        } else if (position == 2) {
            return MusicFargment.newInstance(null);
        }
        return null;
    }

    /**
     * Fixed at 3 to match the titles array, which getPageTitle indexes directly, so the two must
     * change together.
     */
    @Override
    public int getCount() {
        return 3;
    }


}

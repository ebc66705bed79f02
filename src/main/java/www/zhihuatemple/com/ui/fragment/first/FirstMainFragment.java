/*
 * Shows the home tab: a toolbar, then a TabLayout bound to a ViewPager whose pages come from
 * HomePagerAdapter. The layout is inflated in onCreateView and wired up in onActivityCreated, once
 * getView() is non-null.
 */
package www.zhihuatemple.com.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.adapter.HomePagerAdapter;
import www.zhihuatemple.com.base.BaseMainFragment;

/**
 * 首页（第一个tab）：展讯、看-明代建筑、听-古代音乐 三个子页面
 */
public class FirstMainFragment extends BaseMainFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static FirstMainFragment newInstance() {

        // Empty arguments bundle; this fragment reads no arguments.
        Bundle args = new Bundle();

        FirstMainFragment fragment = new FirstMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_first_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout.
        initView(getView());
    }

    private void initView(View view) {
        initHomeToolBar(view, false, true, R.string.home_first, null);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        //子页面必须用 getChildFragmentManager()：子页面通过 getParentFragment().getParentFragment() 找到 MainFragment
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // Called after setAdapter so the tabs are built from the adapter's pages and stay in step
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }
}

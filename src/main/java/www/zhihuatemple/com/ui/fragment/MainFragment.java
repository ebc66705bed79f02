/*
 * Hosts five child tab fragments in one container and switches between them from a five-tab bottom
 * bar. onCreateView inflates the layout and builds the bar through initView. onActivityCreated
 * then fills mFragments, either by creating and loading all five children or by finding the ones
 * the library has already restored. Selecting a tab shows that child, hides the previous one and
 * stores the index in the static CURRENT_SHOW_POSITION. onHiddenChanged reads that index to
 * recolor the status bar while the third tab is the current one, and reselecting a tab posts an
 * activity-scoped event to the children.
 */
package www.zhihuatemple.com.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseMainFragment;
import www.zhihuatemple.com.event.TabSelectedEvent;
import www.zhihuatemple.com.ui.fragment.fifth.FifthMainFragment;
import www.zhihuatemple.com.ui.fragment.first.FirstMainFragment;
import www.zhihuatemple.com.ui.fragment.fourth.FourthMainFragment;
import www.zhihuatemple.com.ui.fragment.second.SecondMainFragment;
import www.zhihuatemple.com.ui.fragment.third.ThridMainFragment;
import www.zhihuatemple.com.ui.view.BottomBar;
import www.zhihuatemple.com.ui.view.BottomBarTab;

public class MainFragment extends BaseMainFragment {
    private static final int REQ_MSG = 10;
    /**
     * Indexed by the FIRST to FIFTH constants, which are also the bottom bar positions because
     * initView adds the tabs in that same order.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];

    //定义item标识
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIFTH = 4;
    private BottomBar mBottomBar;
    /**
     * Static, so one value is shared by every instance and outlives this fragment; it starts at 0
     * (FIRST), matching the child shown first by loadMultipleRootFragment.
     */
    public  static int CURRENT_SHOW_POSITION = 0;

    /**
     * The arguments Bundle is empty, and this class reads nothing from it.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Finding the first child tells whether the children already exist, for example after the
        // activity was recreated. Only then are the other four looked up instead of created, so a
        // second set is not added to the container.
        SupportFragment firstFragment = findChildFragment(FirstMainFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = FirstMainFragment.newInstance();
            mFragments[SECOND] = SecondMainFragment.newInstance();
            mFragments[THIRD] = ThridMainFragment.newInstance();
            mFragments[FOURTH] = FourthMainFragment.newInstance();
            mFragments[FIFTH] = FifthMainFragment.newInstance();

            // Adds all five children to fl_container, shows the one at index FIRST and hides the
            // rest. Later switches use show and hide, not replace, so each child keeps its state.
            loadMultipleRootFragment(R.id.fl_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH],
                    mFragments[FIFTH]);
        } else {
            // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题

            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(SecondMainFragment.class);
            mFragments[THIRD] = findChildFragment(ThridMainFragment.class);
            mFragments[FOURTH] = findChildFragment(FourthMainFragment.class);
            mFragments[FIFTH] = findChildFragment(FifthMainFragment.class);
        }
    }


    private void initView(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);


        // The order of addItem calls defines the positions the listener receives, so it must match
        // the mFragments indices: tab 0 maps to FirstMainFragment and tab 4 maps to
        // FifthMainFragment.
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.unselected_01, getString(R.string.home_first)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.unselected_02, getString(R.string.home_second)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.unselected_03, getString(R.string.home_third)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.unselected_04, getString(R.string.home_fourth)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.unselected_05, getString(R.string.home_fifth)));


        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Example: moving from tab 0 to tab 2 shows mFragments[2] and hides mFragments[0].
                // The new position is then stored so onHiddenChanged knows the third tab is on
                // screen.
                showHideFragment(mFragments[position], mFragments[prePosition]);
                CURRENT_SHOW_POSITION = position;
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // 通知子Fragment: 当前tab被重选
                EventBusActivityScope.getDefault(_mActivity).post(new TabSelectedEvent(position));
            }
        });


    }



    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * start other BrotherFragment
     */
    public void startBrotherFragment(SupportFragment supportFragment) {
        // Calling start on this host, not on a child, places the new fragment at the same level as
        // this fragment, above the tab container and bottom bar.
        start(supportFragment);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the third tab was the last one selected. When this fragment becomes
        // visible it applies customer_bg to the status bar, and when it is hidden (for example by
        // a fragment started on top) it restores colorPrimaryDark.
        if(CURRENT_SHOW_POSITION == THIRD){
            if (!hidden){
                try{
                    // setStatusBarColor exists only from API 21, and the color is drawn only when
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the window.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Window window=_mActivity.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(getResources().getColor(R.color.customer_bg));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                try{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Window window = _mActivity.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }
}

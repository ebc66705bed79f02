/*
 * Shows the literature entries passed in the fragment arguments as full-screen pages in a
 * ViewPager, opening at a chosen index. onActivityCreated reads the "liters" list and
 * "currentIndex" from the arguments. initView then builds one page view per entry and hands the
 * finished list to the inner pager adapter. While this screen exists the status bar uses
 * customer_bg, and it is set back to colorPrimaryDark when the view is destroyed.
 */
package www.zhihuatemple.com.ui.fragment.fourth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.orm.LiteratureListResp;
import www.zhihuatemple.com.utils.GlideUtils;

public class LiterViewFragment extends BaseBackFragment {
    /**
     * Starts empty, so when the arguments carry no "liters" key the pager simply has zero pages.
     */
    private ArrayList<LiteratureListResp> liters = new ArrayList<>();
    /**
     * Stays 0 when the arguments lack "currentIndex", so the pager opens on the first entry.
     */
    private int currentIndex;//这个文章的索引
    private ViewPager vp;
    private MyPagerAdapter adapter;

    public static LiterViewFragment newInstance(Bundle bundle) {
        LiterViewFragment fragment = new LiterViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 沉浸式
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setStatusBarColor exists only from Lollipop on, so older devices keep their status
            // bar. Any exception is only logged, so a failure here never blocks the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0 及以上设置状态栏颜色
                Window w = _mActivity.getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(getResources().getColor(R.color.customer_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fourth_liter_view, container, false);
        //引入头部
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        // The toolbar is still wired for back navigation but hidden, leaving the image full
        // screen; the user leaves by tapping a page or swiping back.
        toolbar.setVisibility(View.GONE);
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle agrs = getArguments();
        if (agrs != null && agrs.containsKey("liters")) {
            liters = agrs.getParcelableArrayList("liters");
        }
        if (agrs != null && agrs.containsKey("currentIndex")) {
            currentIndex = agrs.getInt("currentIndex");
        }
        // Must run after onCreateView, because it looks up the pager in getView(), and after the
        // arguments are read, because it builds pages from liters and jumps to currentIndex.
        initView(getView());
    }

    private void initView(View view) {
        vp = (ViewPager) view.findViewById(R.id.vp);
        // Every page is inflated up front, one per entry, so the number of views and image loads
        // grows with the list length.
        adapter = new MyPagerAdapter(_mActivity, createViews(liters));
        vp.setAdapter(adapter);
        vp.setCurrentItem(currentIndex, true);//选中的索引。true表示带动画切换
    }

    private List<View> createViews(List<LiteratureListResp> literas) {
        List<View> views = new ArrayList<>();
        for (LiteratureListResp liter : literas) {
            views.add(createView(liter));
        }
        return views;
    }
//容错，取不到focus的话，就用cover，也就是封面图
    private View createView(LiteratureListResp liter) {
        View view = View.inflate(_mActivity, R.layout.fragment_fourth_vp_item,null);
        // The whole page is the tap target, so a tap anywhere on the image or title closes the
        // viewer.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();//点击后返回上一个页面
            }
        });
        ImageView img_focus = (ImageView) view.findViewById(R.id.img_focus);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        //实体类中的focus拿到的是一个集合，如果回来的是空的话，就取封面
        List<ImageResp> focus = liter.getFocus();//找这个焦点图，当成显示
        String imageUrl = liter.getCover();
        // Only the first focus image is used. For example, focus = [img] with detail_url "a" shows
        // "a". A null or empty focus list, or a null first element, keeps the cover URL.
        if (focus != null && focus.size()>0 ){
            ImageResp imageResp = focus.get(0);
            if (imageResp != null) {
                imageUrl = imageResp.getDetail_url();
            }
        }
        GlideUtils.getInstance().loadNormalPic(_mActivity, imageUrl, img_focus);
        tv_name.setText(liter.getName());
        return view;
    }
    //退出，设置回来的逻辑，与上面的设置典型逻辑相同
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0 及以上恢复状态栏颜色
                Window w = _mActivity.getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Applies the same flag again and resets the color to colorPrimaryDark, so the
                // screen behind gets that status bar color back.
                w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ViewPager适配器
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the pre-built pages; the adapter never creates or recycles views, it only attaches
         * and detaches these same instances.
         */
        private List<View> views = new ArrayList<>();
        private Context context;

        public MyPagerAdapter(Context context, List<View> views) {
            this.views = views;
            this.context = context;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; it stays in the list and is added again when its position
            // comes back into the pager's range.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
}

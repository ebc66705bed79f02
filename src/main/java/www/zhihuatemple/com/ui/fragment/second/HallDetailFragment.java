/*
 * Shows one hall's detail screen. It reads the hall identifiers from the fragment arguments, posts
 * a detail request, and on the response fills a banner pager, the collect icon and a list of
 * goods; tapping a goods row opens another screen chosen by its jump type. OkHttp callbacks do not
 * run on the UI thread, so every view change is posted through runOnUiThread. Pull-down refresh
 * repeats the same detail request, and load-more is switched off. The banner advances itself from
 * a background thread that is started once per fragment; it posts page indexes to a Handler,
 * pauses while the pager is touched, and is stopped in onDestroy by clearing isLoaded.
 */
package www.zhihuatemple.com.ui.fragment.second;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.adapter.HallDetailAdapter;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.listener.RecyclerViewItemClickListener;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallDetailResp;
import www.zhihuatemple.com.orm.HallGoodsResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.orm.SucCntResp;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicListFragment;
import www.zhihuatemple.com.ui.view.AdHeader;
import www.zhihuatemple.com.ui.view.BannerViewPager;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class HallDetailFragment extends BaseBackFragment {

    /**
     * Set from the arguments, then overwritten by the id in each successful detail response, so a
     * screen opened by hall_no still sends a numeric id when collecting.
     */
    private Integer hall_id;
    private String hall_no;
    private String hall_name;

    /**
     * Replaced by the server's list on each refresh; the adapter is built with the initial empty
     * list and receives later lists through setData.
     */
    private List<HallGoodsResp> sourceList = new ArrayList<>();
    private int lastVisibleItem = 0;
    private boolean isBottom = false;
    private int mLoadCount = 0;

    private XRefreshView xRefreshView;
    private HallDetailAdapter adapter;
    private ImageView img_collect;
    /**
     * Stays empty until a detail response arrives; the panorama button checks it with isBlank and
     * shows a toast instead of navigating while it is blank.
     */
    private String view_url = "";

    private GuideAdapter guideAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ViewPager vp;
    private ViewGroup vg_dots;

    private Gson gson = new Gson();

    private AdHeader headerView;

    /**
     * Expects the optional keys "hall_id" (int), "hall_no" and "hall_name" (strings), which are
     * read in onActivityCreated.
     */
    public static HallDetailFragment newInstance(Bundle bundle) {

        HallDetailFragment fragment = new HallDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_second_hall_detail, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        initToolbarNav(toolbar);

        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Each key is read only when present, so a missing key leaves its field null instead of
        // getting getInt's default of 0.
        if (arguments != null && arguments.containsKey("hall_id")) {
            hall_id = arguments.getInt("hall_id");
        }
        if (arguments != null && arguments.containsKey("hall_no")) {
            hall_no = arguments.getString("hall_no");
        }
        if (arguments != null && arguments.containsKey("hall_name")) {
            hall_name = arguments.getString("hall_name");
        }

        // Must run before requestData, because both callbacks use xRefreshView, adapter and vp,
        // which are assigned in initView.
        initView(getView());

        requestData(downCallBack);

    }

    /**
     * Builds the parameters and posts asynchronously; the callback decides how the response is
     * applied. An exception while starting the request is only printed, so the refresh indicator
     * is not stopped in that case.
     */
    private void requestData(Callback callback) {

        Map map = getQuestParam();

        try {

            String url = ApiContext.HTTP_PRE + ApiContext.HALL_DETAIL;

            OkHttpUtils.post(url, map, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses hall_no when it is non-empty and otherwise sends hall_id as text; for example, hall_no
     * "" and hall_id 12 gives hall_id="12". If no session is stored, session_id is sent as an
     * empty string.
     */
    private Map<String, String> getQuestParam() {

        Map<String, String> map = new HashMap<>();

        map.put("platform", "android");
        if (!TextUtils.isEmpty(hall_no)) {
            map.put("hall_no", hall_no);
        } else {
            map.put("hall_id", hall_id + "");
        }

        String session_id = (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", "");
        map.put("session_id", session_id);

        return map;
    }

    /**
     * Serves both the first load and every pull-down refresh. It stops the refresh indicator on
     * failure and on response alike, posting to the UI thread because XRefreshView must be touched
     * there.
     */
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {

            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xRefreshView.stopRefresh();
                }
            });

            // Parsing runs on the callback thread; parseData posts only the view updates.
            parseData(response, MODE.DOWN);

        }
    };

    /**
     * A failed collect request is ignored, so the icon keeps its previous state.
     */
    private Callback collectCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseCollectData(response);
        }
    };

    /**
     * Accepts only HTTP 200 (isSuccessful alone would let 201 to 299 through) and a body
     * statusCode of 200; otherwise it returns silently. A parse error is printed and ignored.
     */
    private void parseCollectData(Response response) {

        if (!response.isSuccessful()) {
            return;
        }

        if (response.code() != 200) {
            return;
        }

        try {
            BaseResponseVO<SucCntResp> resp = gson.fromJson(
                    response.body().charStream(),
                    new TypeToken<BaseResponseVO<SucCntResp>>() {
                    }.getType()
            );

            if (resp.getStatusCode() == 200) {

                SucCntResp sucCntResp = resp.getData();

                initCollectStatus(sucCntResp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's suc field gives the new state: "true" means the hall is now collected and
     * "false" means it is no longer collected. Each case shows a toast and updates the icon; null
     * or any other value changes nothing.
     */
    private void initCollectStatus(final SucCntResp sucCntResp) {

        if (sucCntResp != null && sucCntResp.getSuc() != null &&
                sucCntResp.getSuc().equals("true")) {

            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "收藏成功", Toast.LENGTH_SHORT);

                    initCollectIcon("true");
                }
            });
        }

        if (sucCntResp != null && sucCntResp.getSuc() != null &&
                sucCntResp.getSuc().equals("false")) {

            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "取消收藏成功", Toast.LENGTH_SHORT);

                    initCollectIcon("false");
                }
            });
        }
    }

    /**
     * DOWN replaces the hall id, panorama URL and goods list, then refreshes the icon, banner and
     * list on the UI thread. UP only calls setMoreData(null). Both modes apply the same HTTP 200
     * and statusCode 200 checks as parseCollectData.
     */
    private void parseData(Response response, final MODE mode) {

        if (!response.isSuccessful()) {
            return;
        }

        if (response.code() != 200) {
            return;
        }

        try {
            final BaseResponseVO<HallDetailResp> resp = gson.fromJson(
                    response.body().charStream(),
                    new TypeToken<BaseResponseVO<HallDetailResp>>() {
                    }.getType()
            );

            if (resp.getStatusCode() == 200) {

                if (mode == MODE.DOWN) {

                    // These fields are written on the callback thread before the runnable is
                    // posted, so the runnable reads the new sourceList.
                    hall_id = resp.getData().getHall_id();

                    view_url = resp.getData().getView_url();

                    sourceList = resp.getData().getHall_goods(); //大厅的数据
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // resp is final so that the posted runnable can still read its data
                            // after parseData returns.
                            initCollectIcon(resp.getData().getIs_collect());

                            //焦点图
                            initViewPager(resp.getData().getFocus());

                            //大厅数据的设置
                            adapter.setData(sourceList);
                        }
                    });

                } else if (mode == MODE.UP) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setMoreData(null);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any value other than exactly "true", including null, shows the not-collected icon.
     */
    private void initCollectIcon(String is_collect) {
        if ("true".equals(is_collect)) {
            img_collect.setImageResource(R.drawable.hall_collected);
        } else {
            img_collect.setImageResource(R.drawable.hall_collect);
        }
    }

    private void initView(View view) {

        // The toolbar helper builds a toolbar titled with hall_name and returns its collect icon,
        // which gets a click listener further down.
        img_collect = initHasCollectNonHomeToolBar(view, false, true, hall_name,null);

        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);

        headerView = new AdHeader(_mActivity);
        // vp and vg_dots live inside the AdHeader, which is installed as XRefreshView's custom
        // header below, so the banner sits in the pull-down header area.
        vp = (BannerViewPager) headerView.findViewById(R.id.index_viewpager);
        vg_dots = (ViewGroup) headerView.findViewById(R.id.viewGroup_hom_viewpager);

        // Load-more is off, so the empty onLoadMore below has no role.
        xRefreshView.setPullLoadEnable(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        //防止多次解析绘制
        recyclerView.setHasFixedSize(true);
        adapter = new HallDetailAdapter(sourceList, _mActivity,this);

        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        //item点击事件
        adapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                HallGoodsResp hallGoodsResp = adapter.getItem(position);
                
                // "child" opens HallChildDetailFragment with hall_id, and "normal" opens
                // HallGoodsDetailFragment with hall_goods_id; both also pass hall_title. "ar"
                // shows only a toast and "music" opens the music list. A null or unknown jump type
                // does nothing.
                if (hallGoodsResp.getJump_type() != null && hallGoodsResp.getJump_type().equals("child")) {

                    //二级页面
                    Bundle bundle = new Bundle();
                    bundle.putInt("hall_id", hallGoodsResp.getId());
                    bundle.putString("hall_title", hallGoodsResp.getName());

                    start(HallChildDetailFragment.newInstance(bundle));

                } else if (hallGoodsResp.getJump_type() != null && hallGoodsResp.getJump_type().equals("normal")) {

                    //三级页面
                    Bundle bundle = new Bundle();
                    bundle.putInt("hall_goods_id", hallGoodsResp.getId());
                    bundle.putString("hall_title", hallGoodsResp.getName());

                    start(HallGoodsDetailFragment.newInstance(bundle));

                } else if (hallGoodsResp.getJump_type() != null && hallGoodsResp.getJump_type().equals("ar")){
                    //跳转到AR

                    ToastUtils.show(_mActivity,"跳转到AR",Toast.LENGTH_SHORT);

                } else if (hallGoodsResp.getJump_type() != null && hallGoodsResp.getJump_type().equals("music")){
                    //跳转到音乐

                    start(MusicListFragment.newInstance());

                }
            }
        });

        //刷新
        xRefreshView.setPinnedTime(1000);
        //header
        xRefreshView.setCustomHeaderView(headerView);

        //设置横向滑动
        xRefreshView.setMoveForHorizontal(true);

        //设置加载更多的Footer
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(_mActivity));

        // A pull-down calls requestData with downCallBack again, so a refresh reloads the whole
        // screen; there is no paging.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {

                requestData(downCallBack);

            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }

        });

        //viewpager
        guideAdapter = new GuideAdapter();
        // guideAdapter starts with no pages and gets its views from initViewPager.
        vp.setAdapter(guideAdapter);

        //收藏
        img_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a stored session the login screen opens; with one, the collect request
                // is posted.
                if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                    //start登入或注册页面
                    start(LoginFragment.newInstance(null));
                } else {
                    rquestCollect();
                }
            }
        });

        //全景
        view.findViewById(R.id.rl_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (StringUtils.isBlank(view_url)) {
                    ToastUtils.show(_mActivity, "当前没有全景观展 ", Toast.LENGTH_SHORT);
                    return;
                }

                //设置参数
                Bundle bundle = new Bundle();
                bundle.putString("view_url", view_url);

                start(ViewDetailFragment.newInstance(bundle));
            }
        });
    }

    /**
     * 请求收藏接口--大厅
     */
    private void rquestCollect() {

        // Sends hall_id, which after a successful detail load holds the server's id. The reply
        // goes through collectCallBack to parseCollectData, which reports the new collected state.
        Map map = new HashMap();
        map.put("platform", "android");
        map.put("id", hall_id + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));

        try {

            String url = ApiContext.HTTP_PRE + ApiContext.HALL_COLLECT;

            OkHttpUtils.post(url, map, collectCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 初始化焦点图
     */
    private void initFocus(List<ImageResp> focus) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < focus.size(); i++) {
            ImageView view = createView(focus.get(i));
            list.add(view);
        }
        guideAdapter.setData(list);
    }

    private ImageView imageView;
    private List<View> images;
    private ImageView[] imageViews;

    /**
     * Glide loads detail_url into a new ImageView asynchronously; the view is returned at once so
     * the caller can add it as a page.
     */
    private ImageView createView(ImageResp resp) {
        ImageView view = new ImageView(_mActivity);
        GlideUtils.getInstance().loadNormalPic(_mActivity, resp.getDetail_url(), view);
        return view;
    }

    /**
     * A null or empty list leaves the current banner as it is. Dots are cleared first so that
     * repeated refreshes do not stack them. A null entry stops the method there, leaving the old
     * pages and no dots.
     */
    public void initViewPager(final List<ImageResp> imgs) {
        if (imgs != null && imgs.size() > 0) {

            //清除旧的小点，避免重复叠加
            vg_dots.removeAllViews();

            //广告数据添加到原图到集合中
            images = new ArrayList<>();

            for (int i = 0; i < imgs.size(); i++) {

                final ImageResp imgResp = imgs.get(i);
                if (imgResp == null) {
                    return;
                }
                vg_dots.setVisibility(View.VISIBLE);

                ImageView view = createView(imgResp);

                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                images.add(view);
            }

            //顶部小点数量设置
            imageViews = new ImageView[images.size()];
            for (int i = 0; i < images.size(); i++) {
                imageView = new ImageView(_mActivity);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
                imageView.setPadding(5, 5, 5, 5);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setImageResource(R.drawable.viewpager_point2);
                } else {
                    imageViews[i].setImageResource(R.drawable.viewpager_point1);
                }
                if (images.size() > 1) {
                    vg_dots.addView(imageViews[i]);
                }
            }

            //广告数据设置
            guideAdapter.setData(images);
            // Swiping calls onPageSelected, which highlights the right dot and resets the
            // auto-advance index.
            vp.setOnPageChangeListener(new GuidePageChangeListener(imageViews));
            // DOWN and MOVE pause auto-advance, while UP and any other action resume it; returning
            // false leaves the swipe to the pager itself.
            vp.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isContinue = false;
                            break;
                        default:
                            isContinue = true;
                            break;
                    }
                    return false;
                }
            });

            //轮询线程只开启一次
            if (isLoaded) {
                return;
            }

            isLoaded = true;

            //开启轮询
            new Thread(new Runnable() {
                public void run() {
                    while (isLoaded) {
                        if (isContinue) {
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption(imageViews);
                        } else {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }).start();
        }
    }

    //实现轮询效果
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Written by the touch listener on the UI thread and read by the poller thread; volatile makes
     * each write visible to the poller.
     */
    private volatile boolean isContinue = true;
    /**
     * Moves the pager on the thread this Handler is bound to, because the poller thread must not
     * change the ViewPager directly.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            vp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };

    /**
     * Marks the poller as started and also serves as its loop condition; clearing it ends the
     * loop.
     */
    private volatile boolean isLoaded = false;

    /**
     * Advances the index and wraps past the last page; for example, with a length of 3, index 2
     * becomes 3 and is reset to 0. It then sleeps 6 s on the poller thread, and an interrupt is
     * ignored.
     */
    private void whatOption(ImageView[] imageViews) {
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.set(0);
        }
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onDestroy() {
        //结束轮询线程
        isLoaded = false;
        super.onDestroy();
    }

    /*
    * 页卡切换监听
    */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView[] imgViews; // 存放引导页面的数组图片

        public GuidePageChangeListener(ImageView[] imgViews) {
            this.imgViews = imgViews;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) { // position表示正在选择Item项

            // Keeps the auto-advance index in step with a manual swipe, so the next automatic move
            // continues from the page the user picked instead of jumping back.
            what.getAndSet(position);

            // The selected dot is highlighted and every other dot is greyed. The array has one dot
            // per page because both were built from the same images list.
            for (int i = 0; i < imgViews.length; i++) {

                imgViews[position].setImageResource(R.drawable.viewpager_point2);

                // 不是当前选择的page，就置为灰色
                if (position != i) {
                    imgViews[i].setImageResource(R.drawable.viewpager_point1);
                }
            }
        }
    }

    //ViewPagerAdapter
    class GuideAdapter extends PagerAdapter {

        /**
         * setData replaces the reference instead of copying, so the adapter shows the caller's
         * list.
         */
        private List<View> mList = new ArrayList<>();

        public void setData(List<View> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, returned by instantiateItem, so an identity
            // check is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view is only removed from the container and stays in mList, so the same view is
            // added again when the pager returns to that page.
            container.removeView((View) object);
        }
    }

}

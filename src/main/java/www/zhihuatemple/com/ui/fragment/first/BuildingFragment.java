/*
 * Fills one building page from a network request or, when offline, from the last cached JSON; both
 * paths end in initData, which sets the title, the image pager with its dot indicators, and the
 * HTML detail. A network response is parsed on an OkHttp worker thread, then cached and rendered
 * on the UI thread. A Handler loop moves the pager on every six seconds unless a finger is on it,
 * and onDestroyView ends the loop.
 */
package www.zhihuatemple.com.ui.fragment.first;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsDetaiResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.utils.AndroidUtil;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.NetCheckUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

/**
 * 看-明代建筑：建筑名称、焦点图轮播、详情（html），离线时显示缓存
 */
public class BuildingFragment extends BaseBackFragment {
    /**
     * Key under which the last good response data is stored as JSON and read back when offline.
     */
    private static final String CACHE_KEY = "FIRST_BUILDING_CACHE";
    private static final long BANNER_DELAY = 6000L;

    private ViewPager vp;
    private WebView mWebView;
    private TextView tv_name;
    private ViewGroup vg_dots;
    private ImageView[] imageViews = new ImageView[0];
    private GuideAdapter guideAdapter;
    private boolean isContinue = true; //轮播是否继续（手指按住时暂停）
    private Gson gson = new Gson();
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment.
     */
    private final Handler bannerHandler = new Handler();
    private final Runnable bannerTask = new Runnable() {
        @Override
        public void run() {
            // Advances with wrap-around: with 3 pages, page 2 goes to page 0. One page or none is
            // left alone, but the task always reschedules itself until it is removed.
            if (isContinue && guideAdapter.getCount() > 1) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % guideAdapter.getCount());
            }
            bannerHandler.postDelayed(this, BANNER_DELAY);
        }
    };

    private Callback downCallBack = new Callback() {
        // A network failure is ignored: the views stay empty and the cache is not consulted.
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(final Response response) throws IOException {
            // Called on an OkHttp worker thread, so parsing happens off the UI thread.
            parseData(response);
        }
    };

    private void parseData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        // isSuccessful accepts any 2xx code; this second check narrows it to exactly 200, so a 204
        // is dropped.
        if (response.code() != 200) {
            return;
        }
        try {
            // The TypeToken keeps the generic argument, so data is parsed as HallGoodsDetaiResp
            // rather than as a map.
            final BaseResponseVO<HallGoodsDetaiResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<HallGoodsDetaiResp>>() {
                    }.getType());
            if (resp.getStatusCode() == 200) {
                // Views may be touched only on the UI thread; the cache is written there just
                // before rendering.
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtils.setParam(_mActivity, CACHE_KEY, gson.toJson(resp.getData()));
                        initData(resp.getData());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData(HallGoodsDetaiResp data) {
        // A response that arrives after the view is destroyed is dropped here, although its data
        // has already been cached.
        if (data == null || getView() == null) return;
        tv_name.setText(data.getName());
        initViewPager(data.getFocus());
        initWebView(data.getDetail());
    }

    /**
     * The arguments are stored, but this class never reads them.
     */
    public static BuildingFragment newInstance(Bundle args) {
        BuildingFragment fragment = new BuildingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //与 MusicFargment 共用布局，隐藏"听"按钮
        return inflater.inflate(R.layout.fragment_first_music, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be bound before either data path calls initData.
        initView(getView());
        if (NetCheckUtils.isNetworkAvailable(_mActivity)) {
            requestData(downCallBack);
        } else {
            String cache = CacheUtils.getParam(_mActivity, CACHE_KEY, "");
            try {
                // A parse error or a null result leaves the views unfilled.
                initData(gson.fromJson(cache, HallGoodsDetaiResp.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the slide loop, which would otherwise keep touching a pager whose view is gone.
        bannerHandler.removeCallbacks(bannerTask);
        super.onDestroyView();
    }

    private void requestData(Callback back) {
        Map<String, String> map = getQuestParam();
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.MUSIC_OR_BUILDING, map, back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("type", "building");
        // Falls back to an empty session id when none is saved.
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View view) {
        vg_dots = (ViewGroup) view.findViewById(R.id.viewGroup_hom_viewpager);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        view.findViewById(R.id.tv_listener_music).setVisibility(View.GONE);
        vp = (ViewPager) view.findViewById(R.id.vp);
        mWebView = (WebView) view.findViewById(R.id.wv);
        guideAdapter = new GuideAdapter();
        vp.setAdapter(guideAdapter);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 切换图片的时候，点的变换
                for (int j = 0; j < imageViews.length; j++) {
                    // Assumes imageViews holds one dot per page; initViewPager builds both from
                    // the same list.
                    imageViews[j].setImageResource(j == position ? R.drawable.viewpager_point2 : R.drawable.viewpager_point1);
                }
            }
        });
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Pauses sliding while the finger is down or moving and resumes on up or cancel.
                // Returning false lets the pager still handle the swipe.
                isContinue = !(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
                return false;
            }
        });
    }

    /**
     * 加载webview：读取模板html文件，用内容替换%s后注入到WebView
     */
    private void initWebView(final String detail) {
        if (detail == null) return;
        String html = AndroidUtil.getAssetsContents("article_info2.html");
        // Replaces every occurrence of %s literally, without String.format, so percent signs
        // inside detail stay as they are.
        html = html.replace("%s", detail);
        // loadDataWithBaseURL takes the markup as plain text, whereas loadData would need it
        // encoded.
        mWebView.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
    }

    /**
     * 焦点图 viewpager 与下方的点
     */
    private void initViewPager(List<ImageResp> focus) {
        List<View> images = new ArrayList<>();
        if (focus != null) {
            for (ImageResp banner : focus) {
                // Null entries are skipped, so there can be fewer pages than focus items.
                if (banner == null) continue;
                ImageView view = new ImageView(_mActivity);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideUtils.getInstance().loadNormalPic(_mActivity, banner.getDetail_url(), view);
                images.add(view);
            }
        }
        vg_dots.removeAllViews();
        imageViews = new ImageView[images.size()];
        for (int j = 0; j < images.size(); j++) {
            ImageView dot = new ImageView(_mActivity);
            dot.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
            dot.setPadding(5, 5, 5, 5);
            dot.setImageResource(j == 0 ? R.drawable.viewpager_point2 : R.drawable.viewpager_point1);
            // Each dot is kept even when it is not added to the layout, so onPageSelected can
            // update all of them the same way.
            imageViews[j] = dot;
            // 当viewpager的数量大于一个时，才添加点
            if (images.size() > 1) {
                vg_dots.addView(dot);
            }
        }
        // Hides the indicator entirely for zero or one image.
        vg_dots.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        guideAdapter.setData(images);
        vp.setCurrentItem(0);
        // Clearing before posting stops a reload from starting a second slide loop, and the first
        // slide comes a full delay after the new data.
        bannerHandler.removeCallbacks(bannerTask);
        bannerHandler.postDelayed(bannerTask, BANNER_DELAY);
    }

    /**
     * The pages are prebuilt views. POSITION_NONE makes the pager drop every current page after
     * setData, so old images do not stay.
     */
    class GuideAdapter extends PagerAdapter {
        private List<View> mList = new ArrayList<>();

        public void setData(List<View> list) {
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

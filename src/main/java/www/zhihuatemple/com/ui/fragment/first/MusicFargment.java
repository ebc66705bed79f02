/*
 * Shows a music item's detail screen: an image carousel with indicator dots, a name, an HTML body
 * in a WebView, and a link to the music list. When the activity is created it either posts a
 * request, or, if the device is offline, rebuilds the screen from the last cached reply. A
 * request's JSON reply is parsed on the OkHttp callback thread and applied on the UI thread. A
 * background thread advances the carousel every six seconds through a Handler, sharing the page
 * index in an AtomicInteger with the page-change listener. It pauses while the pager is touched,
 * and isLoaded both keeps it from starting twice and ends it in onDestroy.
 */
package www.zhihuatemple.com.ui.fragment.first;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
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
import java.util.concurrent.atomic.AtomicInteger;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsDetaiResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.AndroidUtil;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.NetCheckUtils;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;

public class MusicFargment extends BaseBackFragment {
    private ViewPager vp;
    private WebView mWebView;
    private TextView tv_name;
    private TextView tv_listener_music;
    private ViewGroup vg_dots;
    private ImageView[] imageViews;
    private ImageView imageView;
    private List<View> images;
    /**
     * Cleared by the pager's touch listener during DOWN and MOVE and set again on any other
     * action; while it is cleared the auto-scroll thread checks it every 100 ms instead of
     * advancing.
     */
    private volatile boolean isContinue = true;
    /**
     * Set when the auto-scroll thread starts, so later initViewPager calls reuse that thread;
     * cleared in onDestroy to end the thread's loop.
     */
    private volatile boolean isLoaded;
    private GuideAdapter guideAdapter;
    private ScrollView scrollView;
    /**
     * Index of the page the auto-scroll thread shows next; both that thread and onPageSelected on
     * the UI thread write it, hence the atomic type.
     */
    private AtomicInteger what = new AtomicInteger(0);
    private Gson gson = new Gson();
    /**
     * Handles the detail request; a failure changes nothing, so the views keep what they showed
     * before.
     */
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(final Response response) throws IOException {
            parseData(response, MODE.DOWN);
        }
    };

    /**
     * Runs on the OkHttp callback thread and returns silently on an unsuccessful or non-200 HTTP
     * reply; any parse error is only printed. Only a body whose own statusCode is 200 reaches the
     * views.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            TypeToken<BaseResponseVO<HallGoodsDetaiResp>> type = new TypeToken<BaseResponseVO<HallGoodsDetaiResp>>() {
            };
            // The anonymous TypeToken keeps the generic arguments, so Gson builds a
            // HallGoodsDetaiResp inside the envelope rather than a plain map.
            final BaseResponseVO<HallGoodsDetaiResp> resp = gson.fromJson(response.body().charStream(), type.getType());
            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Caches only the data part, re-serialized, so the offline branch of
                            // onActivityCreated can parse it straight into HallGoodsDetaiResp.
                            CacheUtils.setParam(_mActivity, "FIRST_MUSIC_CACHE", gson.toJson(resp.getData()));
                            initData(resp.getData());
                        }
                    });
                } else if (mode == MODE.UP) {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData(HallGoodsDetaiResp data) {
        // A null payload returns at once, leaving the views as they were inflated.
        if (data == null) return;
        tv_name.setText(data.getName());
        initViewPager(data.getFocus());
        initWebView(data.getDetail());
    }

    /**
     * Created on the main thread, so the auto-scroll thread's messages are handled there; msg.what
     * carries the page index to show, not a message kind.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    public static MusicFargment newInstance(Bundle args) {
        MusicFargment fragment = new MusicFargment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_music, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        // Online, fresh data is fetched, and a good reply also refreshes the cache; offline, the
        // cached JSON is used instead.
        if (NetCheckUtils.isNetworkAvailable(_mActivity)) {
            requestData(downCallBack);
        } else {
            String cache = CacheUtils.getParam(_mActivity, "FIRST_MUSIC_CACHE", "");
            HallGoodsDetaiResp data = gson.fromJson(cache, HallGoodsDetaiResp.class);
            initData(data);
        }
    }

    /**
     * Any exception while building or posting the request is only printed, and the callback then
     * never runs.
     */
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
        map.put("type", "music");
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View view) {

        vg_dots = (ViewGroup) view.findViewById(R.id.viewGroup_hom_viewpager);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_listener_music = (TextView) view.findViewById(R.id.tv_listener_music);
        vp = (ViewPager) view.findViewById(R.id.vp);
        mWebView = (WebView) view.findViewById(R.id.wv);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        guideAdapter = new GuideAdapter();
        vp.setAdapter(guideAdapter);

        tv_listener_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on this fragment being nested two levels under a MainFragment; the music
                // list is pushed onto that fragment's stack.
                MainFragment fm1 = (MainFragment) getParentFragment().getParentFragment();
                fm1.start(MusicListFragment.newInstance());
            }
        });
    }

    /**
     * 加载webview
     */
    private void initWebView(final String detail) {
        if (detail == null) return;
        String html = AndroidUtil.getAssetsContents("article_info2.html");
        //读取模板html文件，用内容替换%s后注入到WebView
        LoggerUtil.d("webview", html);
        // Replaces every %s in the template with the detail HTML, e.g. a template of <div>%s</div>
        // and detail <p>Hi</p> gives <div><p>Hi</p></div>.
        html = html.replace("%s", detail);
        LoggerUtil.d("webview", html);
        mWebView.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
    }

    /**
     * Builds one ImageView per focus entry and hands them to the pager adapter, without indicator
     * dots, listeners or auto-scroll.
     */
    private void initFocus(List<ImageResp> focus) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < focus.size(); i++) {
            list.add(createView(focus.get(i)));
        }
        guideAdapter.setData(list);
    }

    private ImageView createView(final ImageResp resp) {
        ImageView view = new ImageView(_mActivity);
        GlideUtils.getInstance().loadNormalPic(_mActivity, resp.getDetail_url(), view);
        return view;
    }


    /**
     * Each page is the supplied view itself, so isViewFromObject compares identity and destroyItem
     * only detaches the view from the pager.
     */
    class GuideAdapter extends PagerAdapter {
        private List<View> mList = new ArrayList<>();

        public void setData(List<View> list) {
            // Keeps the caller's list reference, then notifies the pager so getCount and the pages
            // are read again.
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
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

    /**
     * viewpager
     */
    public void initViewPager(final List<ImageResp> media_resources) {
        // Builds the pages and their dots, sets the listeners, and starts the auto-scroll thread
        // on the first call only.
        if (media_resources == null || media_resources.size() <= 0) return;
        vg_dots.removeAllViews();
        images = new ArrayList<>();
        for (int i = 0; i < media_resources.size(); i++) {
            final ImageResp banner = media_resources.get(i);
            // A null entry returns at once, before the adapter, the dots, the listeners or the
            // auto-scroll thread are set up.
            if (banner == null) return;
            vg_dots.setVisibility(View.VISIBLE);
            final ImageView imageView = createView(banner);
            // The tag records the page index of each image.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // 组装images
            images.add(imageView);
        }
        imageViews = new ImageView[images.size()];
        // viewPager 下方点
        for (int j = 0; j < images.size(); j++) {
            imageView = new ImageView(_mActivity); //在这里完成它的赋值操作
            // Each dot is 25 by 25 pixels with 5 pixels of padding on every side.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
            imageView.setPadding(5, 5, 5, 5);
            imageViews[j] = imageView;
            // The first dot starts in the selected drawable, matching page 0, which the pager
            // shows first.
            if (j == 0) {
                imageViews[j].setImageResource(R.drawable.viewpager_point2);
            } else {
                imageViews[j].setImageResource(R.drawable.viewpager_point1);
            }
            // 当viewpager的数量大于一个时，才添加点
            if (images.size() > 1) {
                vg_dots.addView(imageViews[j]); // 将imageViews[j]添加到容器中
            }
        }
        guideAdapter.setData(images);
        // The listener gets the dot array, so swipes and auto-scroll both update the dots.
        vp.setOnPageChangeListener(new GuidePageChangeListener(imageViews));

        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works while
                // auto-scroll is paused.
                return false;
            }
        });
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        // Each pass shows the current index, then whatOption moves it on and sleeps six seconds;
        // while the pager is touched the thread polls every 100 ms instead.
        Thread th = new Thread(new Runnable() {
            @Override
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

        });
        th.start();


    }

    /**
     * Advances the shared index and wraps it, e.g. with three dots it goes 0, 1, 2, and 3 is reset
     * to 0; it then sleeps 6000 ms on the auto-scroll thread.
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

    /**
     * The loop sees the cleared flag only after its current sleep ends, which may take up to six
     * seconds.
     */
    @Override
    public void onDestroy() {
        //结束轮询线程
        isLoaded = false;
        super.onDestroy();
    }

    /**
     * Keeps the dots and the shared index in step with whichever page is selected, by a swipe or
     * by auto-scroll.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] imgViews;

        public GuidePageChangeListener(ImageView[] imgViews) {
            this.imgViews = imgViews;
        }

        /*
        什么时候调用：滑动状态改变时调用
        参数介绍：
        arg0 :1 正在滑动  2 滑动完毕  0 什么都没做。
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /*
        什么时候调用：当页面被滑动时调用
        参数：
        arg0:当前页面及你点击滑动的页面
        arg1:当前页面偏移的百分比
        arg2:当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /*
        什么时候调用:此方法是页面跳转后调用
        参数:
        arg0:你当前选中的页面
         */
        @Override
        public void onPageSelected(int arg0) {
            // 切换图片的时候，点的变换
            what.getAndSet(arg0);
            // 获取总页数。通过判断，让索引值不越界
            for (int j = 0; j < imgViews.length; j++) {
                // The selected dot is set on every pass and each other dot is reset, e.g. for page
                // 1 of 3 dot 1 gets point2 and dots 0 and 2 get point1.
                imgViews[arg0].setImageResource(R.drawable.viewpager_point2);
                // 如果索引值不等于当前页，就把图片改到1
                if (arg0 != j) {
                    imgViews[j].setImageResource(R.drawable.viewpager_point1);
                }
            }
        }
    }

}

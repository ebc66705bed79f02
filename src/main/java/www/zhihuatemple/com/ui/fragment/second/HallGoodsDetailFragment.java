/*
 * Shows the detail page of one hall item and lets the user praise, collect, comment on, share and
 * listen to it. onActivityCreated reads the fragment arguments, binds the views and posts the
 * detail request. Each OkHttp callback parses its JSON and then changes views through
 * runOnUiThread. initData fills the image carousel, the counters, the HTML body and the audio
 * buttons. A background thread advances the carousel through viewHandler every six seconds, pauses
 * while the pager is touched and ends when onDestroy clears isLoaded. A WeChat share sets isShare,
 * and onSupportVisible then reports the share only if a stored share flag is set.
 */
package www.zhihuatemple.com.ui.fragment.second;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import www.zhihuatemple.com.App;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.enu.MODE;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.HallGoodsDetaiResp;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.orm.MusicResp;
import www.zhihuatemple.com.orm.SucCntResp;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicListenerFargment;
import www.zhihuatemple.com.ui.view.ShareDialog;
import www.zhihuatemple.com.utils.AndroidUtil;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.ToastUtils;
import www.zhihuatemple.com.utils.WebViewUtils;

/**
 * 殿堂信息详情
 */
public class HallGoodsDetailFragment extends BaseBackFragment implements View.OnClickListener {

    /**
     * Renders the HTML that initWebView builds from an asset template; bound and configured in
     * initView.
     */
    private WebView mWebView;

    private TextView tv_name;

    /**
     * Comes from the "hall_goods_id" argument, and initNavation replaces it with article_id when
     * the detail arrives. When the page is opened with only hall_no it stays null until then,
     * which is why the comment click checks it.
     */
    private Integer hall_goods_id;

    /**
     * Shared by every parse method; each parse fills a fresh generic response envelope.
     */
    private Gson gson = new Gson();

    /**
     * The carousel pager; its adapter is set once in initView and its pages are swapped by
     * initViewPager.
     */
    private ViewPager vp;
    private List<View> images;
    /**
     * Holds one indicator dot per carousel page; initViewPager empties it before adding dots
     * again.
     */
    private ViewGroup vg_dots;

    /**
     * Action rows whose clicks onClick tells apart by reference, so each must be the same instance
     * that was registered in initView.
     */
    private RelativeLayout rl_praise, rl_comment, rl_share, rl_collcet;
    private ImageView img_rl_collect_icon, img_rl_comment_icon, img_rl_praise_icon, img_rl_share_icon;
    private TextView tv_rl_collect_cnt, tv_rl_comment_cnt, tv_rl_praise_cnt, tv_rl_share_cnt;
    /**
     * Created on the first showDialog call and reused afterwards, so its click listeners are wired
     * only once.
     */
    private ShareDialog dialog;
    private LinearLayout ll_controller, ll_en, ll_cn, ll_audio;
    /**
     * Share fields filled by initData; they remain null if a share starts before the detail
     * response has arrived.
     */
    private String share_url;
    private String title;
    private String time_date;
    private String cover_url; // 封面 url
    private ImageView icon;

    /**
     * Set after a WeChat share is launched; onSupportVisible clears it on the next visibility so
     * one share is reported at most once.
     */
    private boolean isShare;

    /**
     * A non-blank value makes initData reveal the matching audio row; onClick refuses a blank
     * value with a toast.
     */
    private String en_url; //英文说明音频 url
    private String cn_url; // 中文说明音频 url
    private TextView tv_cn, tv_en;

    /**
     * When non-blank, getQuestParam sends it instead of hall_goods_id, and the server identifies
     * the item by it.
     */
    private String hall_no; //如果从二维码来,获取到的hall_no
    /**
     * From the "isScan" argument; when true, initView shows the audio row and passes false as the
     * toolbar's third flag.
     */
    private boolean isScan = false;

    /**
     * 轮播图片.start
     */
    private ImageView[] imageViews;
    /**
     * Scratch slot for the dot being built; each dot is also stored in imageViews, which is what
     * the page listener and the carousel thread use.
     */
    private ImageView imageView;
    /**
     * Index of the page the carousel thread shows next. The UI thread writes it in onPageSelected
     * and the carousel thread reads and advances it, hence the atomic type.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Cleared while a finger is down or moving on the pager; the carousel thread checks it every
     * 100 ms and skips advancing while it is false.
     */
    private volatile boolean isContinue = true;
    private GuideAdapter guideAdapter;
    /**
     * Ensures the carousel thread is started once per fragment; onDestroy sets it to false so the
     * thread's loop exits.
     */
    private volatile boolean isLoaded;

    /**
     * Each page's object is the View itself, so instantiateItem returns the view and
     * isViewFromObject compares by identity.
     */
    class GuideAdapter extends PagerAdapter {
        private List<View> mList = new ArrayList<>();

        public void setData(List<View> list) {
            // Keeps the caller's list and notifies the pager, so the pager redraws with the new
            // page count.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is added and returned as the page key; a view already attached elsewhere
            // could not be added again.
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(
                @NonNull ViewGroup container, int position, @NonNull Object object) {

            // Only detaches the view; it stays in mList, so paging back re-adds the same instance.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * 动作监听页面切换
     */
    private final class GuidePageChangeListener implements ViewPager
            .OnPageChangeListener {
        /**
         * The dot array built by initViewPager, indexed by page number.
         */
        private ImageView[] imgViews;

        public GuidePageChangeListener(ImageView[] imageViews) {
            imgViews = imageViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Copies the shown page into what, so auto-advance resumes from a page the user swiped to
         * instead of jumping back.
         */
        @Override
        public void onPageSelected(int pos) {
            what.getAndSet(pos);
            // Example with 3 dots and pos 1: dot 1 gets viewpager_point2 and dots 0 and 2 get
            // viewpager_point1; the selected dot is re-set on every pass, which leaves it
            // unchanged.
            for (int i = 0; i < imgViews.length; i++) {
                imgViews[pos]
                        .setImageResource(R.drawable.viewpager_point2);
                if (pos != i) {
                    imgViews[i]
                            .setImageResource(R.drawable.viewpager_point1);
                }
            }
        }
    }

    /**
     * 轮播图片.end
     */

    // -----------------------------callback---------------------------------------------------
    private Callback shareCallBack = new Callback() {

        // Network failures are ignored, so the share count simply keeps its last value.
        @Override
        public void onFailure(Request arg0, IOException arg1) {

        }

        @Override
        public void onResponse(Response arg0) throws IOException {
            // Parsing and the UI update both start here, on whatever thread delivers the callback.
            parseShareData(arg0);
        }
    };

    private Callback prasieCallBack = new Callback() {

        @Override
        public void onFailure(Request arg0, IOException arg1) {

        }

        @Override
        public void onResponse(Response arg0) throws IOException {
            // Delegates to parsePaiseData, which toggles the praise icon and count.
            parsePaiseData(arg0);
        }
    };

    private Callback collectCallBack = new Callback() {

        @Override
        public void onFailure(Request arg0, IOException arg1) {

        }

        @Override
        public void onResponse(Response arg0) throws IOException {
            // Delegates to parseCollectData, which toggles the collect icon and count.
            parseCollectData(arg0);
        }
    };
    private Callback downCallBack = new Callback() {

        @Override
        public void onFailure(Request arg0, IOException arg1) {

        }

        @Override
        public void onResponse(Response arg0) throws IOException {
            // MODE.DOWN selects the branch of parseData that fills the page through initData.
            parseData(arg0, MODE.DOWN);
        }
    };

    // -----------------------------method---------------------------------------------------
    private void parseShareData(Response response) {
        // A non-2xx response or any other code than 200 is dropped without feedback.
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            // The TypeToken keeps the generic argument that erasure would otherwise lose;
            // malformed JSON or a missing body throws and is caught below.
            BaseResponseVO<SucCntResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType());
            // The envelope's own status must also be 200 before the data is used.
            if (resp.getStatusCode() == 200) {
                initShareStatus(resp.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initShareStatus(final SucCntResp data) {
        // Only suc equal to "true" updates the count; the TextView write is posted to the UI
        // thread because this runs in the network callback.
        if (data != null && data.getSuc() != null && data.getSuc().equals("true")) {
            _mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tv_rl_share_cnt.setText(data.getCnt() + "");
                }
            });
        }
    }

    private void parsePaiseData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            // Same envelope as the share and collect responses: a suc flag plus the new total.
            BaseResponseVO<SucCntResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                initPraiseStatus(resp.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same request both adds and removes a praise; suc "true" means the item is now praised,
     * "false" means the praise was removed, and cnt is the new total in both cases. Any other
     * value changes nothing.
     */
    private void initPraiseStatus(final SucCntResp data) {
        if (data != null && data.getSuc() != null && data.getSuc().equals("true")) {
            _mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "点赞成功", Toast.LENGTH_SHORT);
                    img_rl_praise_icon.setImageResource(R.drawable.praise);
                    tv_rl_praise_cnt.setText(data.getCnt() + "");
                }
            });
        }
        if (data != null && data.getSuc() != null && data.getSuc().equals("false")) {
            _mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "取消点赞成功", Toast.LENGTH_SHORT);
                    img_rl_praise_icon.setImageResource(R.drawable.unpraise);
                    tv_rl_praise_cnt.setText(data.getCnt() + "");
                }
            });
        }
    }

    private void parseCollectData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            // Parsed like the praise response; only envelope status 200 reaches initCollectStatus.
            BaseResponseVO<SucCntResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                initCollectStatus(resp.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles like initPraiseStatus: "true" shows the collected icon and "false" the plain one,
     * each with the server's new count.
     */
    private void initCollectStatus(final SucCntResp data) {
        if (data != null && data.getSuc() != null && data.getSuc().equals("true")) {
            _mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "收藏成功", Toast.LENGTH_SHORT);
                    img_rl_collect_icon.setImageResource(R.drawable.collected);
                    tv_rl_collect_cnt.setText(data.getCnt() + "");
                }
            });
        }
        if (data != null && data.getSuc() != null && data.getSuc().equals("false")) {
            _mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(_mActivity, "取消收藏成功", Toast.LENGTH_SHORT);
                    img_rl_collect_icon.setImageResource(R.drawable.collect);
                    tv_rl_collect_cnt.setText(data.getCnt() + "");
                }
            });
        }
    }

    /**
     * mode picks the UI action: DOWN fills the page through initData, while UP posts a runnable
     * that does nothing.
     */
    private void parseData(Response response, final MODE mode) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            // Declared final so the runnables below can capture it.
            final BaseResponseVO<HallGoodsDetaiResp> resp = gson.fromJson(response.body().charStream(), new TypeToken<BaseResponseVO<HallGoodsDetaiResp>>() {
            }.getType());
            if (resp.getStatusCode() == 200) {
                if (mode == MODE.DOWN) {
                    _mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initData(resp);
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

    private void initData(BaseResponseVO<HallGoodsDetaiResp> resp) {

        // Order matters only for the fields: the share and audio fields below are not set until
        // after the views have been filled.
        initViewPager(resp.getData().getFocus());
        initNavation(resp.getData());
        initWebView(resp.getData().getDetail());
        share_url = resp.getData().getShare_url();
        title = resp.getData().getName();
        time_date = resp.getData().getDescribe();
        icon = new ImageView(_mActivity);
        en_url = resp.getData().getAudio_en();
        cn_url = resp.getData().getAudio_cn();
        try {
            cover_url = resp.getData().getCover();
            // The audio rows start GONE in initView and are shown here only for non-blank URLs.
            if (!StringUtils.isBlank(en_url)) {
                tv_en.setVisibility(View.VISIBLE);
                ll_en.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isBlank(cn_url)) {
                tv_cn.setVisibility(View.VISIBLE);
                ll_cn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private void initNavation(HallGoodsDetaiResp data) {
        // Replaces the id with the server's article_id, so pages opened by hall_no gain the id
        // that the praise, collect, share and comment requests send.
        hall_goods_id = data.getArticle_id();
        tv_rl_collect_cnt.setText(data.getCollect_cnt() + "");
        tv_rl_comment_cnt.setText(data.getComment_cnt() + "");
        tv_rl_praise_cnt.setText(data.getPraise_cnt() + "");
        tv_rl_share_cnt.setText(data.getShare_cnt() + "");
        // Icons are only switched to the filled state here; otherwise the layout's default icons
        // stay.
        if (data.getIs_collect() != null && data.getIs_collect().equals("true")) {
            img_rl_collect_icon.setImageResource(R.drawable.collected);
        }
        if (data.getIs_praise() != null && data.getIs_praise().equals("true")) {
            img_rl_praise_icon.setImageResource(R.drawable.praise);
        }
        tv_name.setText(data.getName());
    }

    /**
     * A null detail leaves the WebView empty.
     */
    private void initWebView(String data) {
        if (data == null) {
            return;
        }
        String html = AndroidUtil.getAssetsContents("article_info2.html");
        LoggerUtil.d("webview", html);
        // String.replace swaps every literal "%s" for the detail HTML; e.g. a template
        // "<body>%s</body>" with "<p>a</p>" becomes "<body><p>a</p></body>".
        String model = html.replace("%s", data);
        LoggerUtil.d("webview", model);
        // "about:blank" as base URL means relative links in the detail resolve against nothing.
        mWebView.loadDataWithBaseURL("about:blank", model, "text/html",
                "UTF-8", null);
    }

    /**
     * Callers put "hall_goods_id" (int), "hall_no" (String) and/or "isScan" (boolean) in args;
     * they are read in onActivityCreated.
     */
    public static HallGoodsDetailFragment newInstance(Bundle args) {

        HallGoodsDetailFragment fragment = new HallGoodsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the method returns what attachToSwipeBack gives back, not
        // the raw layout.
        View view = inflater.inflate(
                R.layout.fragment_second_hallgoods_detail, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read before initView and requestData, which use isScan, hall_no and
        // hall_goods_id.
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("hall_goods_id")) {
            hall_goods_id = bundle.getInt("hall_goods_id");
        }
        if (bundle != null && bundle.containsKey("hall_no")) {
            hall_no = bundle.getString("hall_no");
        }
        if (bundle != null && bundle.containsKey("isScan")) {
            isScan = bundle.getBoolean("isScan");
        }
        initView(getView());
        // Sent only after initView, because the response handler writes into the views bound
        // there.
        requestData(downCallBack);
    }

    /**
     * OkHttpUtils delivers the result to the given callback; an exception thrown while building or
     * sending the request is only printed.
     */
    private void requestData(Callback callback) {
        Map<String, String> parameter = getQuestParam();
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_DETAIL, parameter, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hall_no wins over the id: with hall_no "A1" and id 5 only hall_no is sent. session_id comes
     * from preferences and is "" when missing.
     */
    private Map<String, String> getQuestParam() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("platform", "android");
        if (!StringUtils.isBlank(hall_no)) {
            parameter.put("hall_no", hall_no);
        } else {
            parameter.put("hall_goods_id", hall_goods_id + "");
        }
        parameter.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return parameter;
    }


    private void initView(View view) {
        // The toolbar's third flag is the opposite of isScan.
        initNonHomeToolBar(view, false, !isScan, R.string.hall_goods_detail,null);

        mWebView = ((WebView) view.findViewById(R.id.wv));
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        WebViewUtils.initWebView(mWebView);
        vg_dots = (ViewGroup) view.findViewById(
                R.id.viewGroup_hom_viewpager);
        vp = (ViewPager) view.findViewById(R.id.vp);
        scrollView = view.findViewById(R.id.scrollView);

        ll_controller = (LinearLayout) view.findViewById(R.id.ll_controller);
        rl_praise = (RelativeLayout) view.findViewById(R.id.rl_praise);
        rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_collcet = (RelativeLayout) view.findViewById(R.id.rl_collcet);
        tv_rl_collect_cnt = (TextView) view.findViewById(R.id.tv_rl_collect_cnt);
        tv_rl_comment_cnt = (TextView) view.findViewById(R.id.tv_rl_comment_cnt);
        tv_rl_praise_cnt = (TextView) view.findViewById(R.id.tv_rl_praise_cnt);
        tv_rl_share_cnt = (TextView) view.findViewById(R.id.tv_rl_share_cnt);
        img_rl_collect_icon = (ImageView) view.findViewById(R.id.img_rl_collect_icon);
        img_rl_comment_icon = (ImageView) view.findViewById(R.id.img_rl_comment_icon);
        img_rl_praise_icon = (ImageView) view.findViewById(R.id.img_rl_praise_icon);
        img_rl_share_icon = (ImageView) view.findViewById(R.id.img_rl_share_icon);
        ll_cn = (LinearLayout) view.findViewById(R.id.ll_cn);
        ll_en = (LinearLayout) view.findViewById(R.id.ll_en);
        ll_audio = (LinearLayout) view.findViewById(R.id.ll_audio);
        tv_cn = (TextView) view.findViewById(R.id.tv_cn);
        tv_en = (TextView) view.findViewById(R.id.tv_en);

        rl_comment.setOnClickListener(this);
        rl_collcet.setOnClickListener(this);
        rl_praise.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        tv_cn.setOnClickListener(this);
        tv_en.setOnClickListener(this);

        // The audio rows start hidden until initData finds their URLs; the four action rows are
        // forced visible.
        ll_cn.setVisibility(View.GONE);
        ll_en.setVisibility(View.GONE);
        ll_controller.setVisibility(View.VISIBLE);
        rl_collcet.setVisibility(View.VISIBLE);
        rl_comment.setVisibility(View.VISIBLE);
        rl_praise.setVisibility(View.VISIBLE);
        rl_share.setVisibility(View.VISIBLE);
        // Without a scan, ll_audio keeps whatever visibility the layout gives it.
        if (isScan) {
            ll_audio.setVisibility(View.VISIBLE);
        }

        // The adapter starts empty; initViewPager supplies pages once the detail arrives.
        guideAdapter = new GuideAdapter();
        vp.setAdapter(guideAdapter);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private View scrollView;

    /**
     * Builds one image page per entry and replaces the pager data, with no dots and no
     * auto-advance; an empty list empties the pager.
     */
    private void initFocus(List<ImageResp> focus) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < focus.size(); i++) {
            list.add(createView(focus.get(i)));
        }
        guideAdapter.setData(list);
    }

    /**
     * Each page is a new ImageView filled from the entry's detail_url through GlideUtils.
     */
    private ImageView createView(ImageResp resp) {
        final ImageView iv = new ImageView(_mActivity);
        GlideUtils.getInstance().loadNormalPic(_mActivity, resp.getDetail_url(), iv);
        return iv;
    }

    /**
     * Collect, comment and praise need a session and open LoginFragment without one; share and the
     * audio buttons do not.
     */
    @Override
    public void onClick(View view) {
        if (view == rl_collcet) {
            if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                start(LoginFragment.newInstance(null));
                return;
            }
            rquestCollect();
            return;
        } else if (view == rl_comment) {
            if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                start(LoginFragment.newInstance(null));
                return;
            }
            // Comment also needs the item id, which scan entries get only when the detail response
            // arrives.
            if (hall_goods_id == null) { //扫码进入，详情还没返回
                return;
            }
            final Bundle bundle = new Bundle();
            bundle.putInt("article_id", hall_goods_id);
            start(HallGoodsCommentListFargment.newInstance(bundle));
        } else if (view == rl_praise) {
            if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                start(LoginFragment.newInstance(null));
                return;
            }
            rquestPraise();
            return;
        } else if (view == rl_share) {
            showDialog();
        } else if (view == tv_cn) {
            if (StringUtils.isBlank(cn_url)) {
                ToastUtils.show(_mActivity, "暂无中文解说", Toast.LENGTH_SHORT);
                return;
            } else {
                // A one-track playlist with the cover, the Chinese audio URL and time "00:00",
                // opened at index 0.
                final ArrayList<MusicResp> list = new ArrayList<>();
                MusicResp musicResp = new MusicResp();
                musicResp.setCover(cover_url);
                musicResp.setMusic_url(cn_url);
                musicResp.setTime("00:00");
                list.add(musicResp);
                final Bundle musicBundle = new Bundle();
                musicBundle.putParcelableArrayList("music", list);
                musicBundle.putInt("curIndex", 0);
                start(MusicListenerFargment.newInstance(musicBundle));
            }
        } else if (view == tv_en) {
            if (StringUtils.isBlank(en_url)) {
                ToastUtils.show(_mActivity, "暂无英文解说", Toast.LENGTH_SHORT);
                return;
            } else {
                // Same one-track playlist as the Chinese branch, but with the English audio URL.
                final ArrayList<MusicResp> list = new ArrayList<>();
                MusicResp musicResp = new MusicResp();
                musicResp.setCover(cover_url);
                musicResp.setMusic_url(en_url);
                musicResp.setTime("00:00");
                list.add(musicResp);
                final Bundle musicBundle = new Bundle();
                musicBundle.putParcelableArrayList("music", list);
                musicBundle.putInt("curIndex", 0);
                start(MusicListenerFargment.newInstance(musicBundle));
            }
        }
    }

    /**
     * Runs when the fragment becomes visible again after the WeChat share. isShare is cleared
     * first, then the stored share flag is read and reset, and only a true flag triggers the count
     * report.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isShare) {
            isShare = false;
            boolean flag = PersonalInfoUtils.getShareFlag(_mActivity);
            PersonalInfoUtils.setShareFlag(_mActivity, false);
            if (flag) {
                rquestShareCnt();
            }
        }

    }

    /**
     * Reports a completed share; shareCallBack shows the returned total. Called from
     * onSupportVisible for WeChat and from the Umeng success callback for QQ and Weibo.
     */
    private void rquestShareCnt() {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("platform", "android");
        parameter.put("hall_goods_id", hall_goods_id + "");
        parameter.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_SHARE_RETURN, parameter, shareCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each click sends the same request; the response's suc value says whether the praise was
     * added or removed.
     */
    private void rquestPraise() {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("platform", "android");
        parameter.put("id", hall_goods_id + "");
        parameter.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_PRAISE, parameter, prasieCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like rquestPraise but against the collect endpoint, with collectCallBack applying the
     * result.
     */
    private void rquestCollect() {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("platform", "android");
        parameter.put("id", hall_goods_id + "");
        parameter.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.HALL_GOODS_COLLECT, parameter, collectCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates, shows and wires the dialog: the dynamic view calls share(2) for the
     * WeChat timeline, the friend view calls share(1) for a WeChat chat, and QQ and Weibo go
     * through shareImage. Later calls only show it again.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new ShareDialog(_mActivity, R.style.dialog);
            dialog.show();
            dialog.getDynamicView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    share(2);
                }
            });
            dialog.getFriendView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    share(1);
                }
            });
            dialog.getQQView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareImage(share_url, cover_url, title, time_date, SHARE_MEDIA.QQ);
                }
            });
            dialog.getWeiboView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    shareToWeibo();
                }
            });
        } else {
            // Calling show only when hidden keeps a repeated tap from doing anything on an open
            // dialog.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

    }

    private void shareToWeibo() {
        shareImage(share_url, cover_url, title, time_date, SHARE_MEDIA.SINA);
    }

    ProgressDialog progressDialog;

    /**
     * Builds a Umeng web card from the link, title, description and a thumbnail whose URL is
     * cover_url with a resize query appended.
     */
    private void shareImage(String share_url, String cover_url, String title, String time_date, SHARE_MEDIA platform) {
        UMImage image = new UMImage(_mActivity, cover_url + "?imageView2/0/w/120/h120");//网络图片
        //压缩文件
        image.compressStyle = UMImage.CompressStyle.SCALE;	//大小压缩
        // Of the two compressStyle assignments only this last one, QUALITY, remains in effect.
        image.compressStyle = UMImage.CompressStyle.QUALITY;	//质量压缩

        image.compressFormat = Bitmap.CompressFormat.PNG;//压缩格式设置
        UMWeb web = new UMWeb(share_url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(time_date);//描述

        new ShareAction(_mActivity).setPlatform(platform)//传入平台
                .withMedia(web)//分享内容
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // A new progress dialog is made for each share; all three outcome
                        // callbacks dismiss it.
                        progressDialog = new ProgressDialog(_mActivity);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("loading...");
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    //分享成功的回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        progressDialog.dismiss();
                        Log.i("weibo", "success");
                        // A successful Umeng share is reported at once, without the isShare flag
                        // that the WeChat path uses.
                        rquestShareCnt();
                    }

                    //分享失败的回调
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                        progressDialog.dismiss();
                        Log.i("weibo", "error");
                    }

                    //分享取消的回调
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        progressDialog.dismiss();
                        Log.i("weibo", "cancel");
                    }
                }).share();//执行分享
    }

    /**
     * type 1 sends to a WeChat chat and any other value to the timeline; both use the same title.
     * If WeChat is not installed, only a toast is shown.
     */
    private void share(final int type) {
        if (!App.getWxApi().isWXAppInstalled()) {
            ToastUtils.show(_mActivity, "未安装微信", Toast.LENGTH_SHORT);
            return;
        }
        try {
            // The message is built on its own thread, so fetching the thumbnail bytes does not run
            // on the UI thread; nothing is sent when share_url is empty.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    WXWebpageObject webpage = new WXWebpageObject();
                    if (share_url != null && !TextUtils.isEmpty(share_url)) {
                        webpage.webpageUrl = share_url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);

                        if (type == 1) {
                            msg.title = title;
                        } else {
                            msg.title = title;
                        }

                        msg.description = time_date;

                        msg.thumbData = new UMImage(_mActivity, cover_url + "?imageView2/0/w/120/h120").asBinImage();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the request's transaction
                        // tag.
                        req.transaction = String.valueOf(System
                                .currentTimeMillis());
                        req.message = msg;
                        if (type == 1) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        App.getWxApi().sendReq(req);
                    }

                }
            }.start();

        } catch (Exception e) {

        }
        // The dialog is closed and isShare is set right away, without waiting for the thread; the
        // count is reported later in onSupportVisible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isShare = true;
    }

    /**
     * Does nothing for a null or empty list. A null entry returns before any dots or pages are
     * set.
     */
    public void initViewPager(final List<ImageResp> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        // Old dots are removed so a repeated call does not duplicate them.
        vg_dots.removeAllViews();
        images = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ImageResp imgResp = data.get(i);
            if (imgResp == null) {
                return;
            }
            vg_dots.setVisibility(View.VISIBLE);
            ImageView iv = createView(imgResp);
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            images.add(iv);
        }
        // One 25x25 px dot per page with 5 px padding, the first one selected; e.g. 3 images give
        // 3 dots with dot 0 using viewpager_point2. With a single page the dots are built but not
        // added.
        imageViews = new ImageView[images.size()];
        for (int j = 0; j < images.size(); j++) {
            imageView = new ImageView(_mActivity);
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(25, 25));
            imageView.setPadding(5, 5, 5, 5);// 设置小圆点的内边距
            imageViews[j] = imageView;
            if (j == 0) {
                imageViews[j]
                        .setImageResource(R.drawable.viewpager_point2);
            } else {
                imageViews[j]
                        .setImageResource(R.drawable.viewpager_point1);
            }
            if (images.size() > 1) {
                vg_dots.addView(imageViews[j]);
            }
        }
        guideAdapter.setData(images);
        // Replaces any earlier page listener, so the dots follow the newest array.
        vp.setOnPageChangeListener(new GuidePageChangeListener(imageViews));
        // DOWN and MOVE pause auto-advance, and UP or any other action resumes it. Returning false
        // lets the pager still handle the swipe.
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
                return false;
            }
        });
        // Later calls only refresh the pages and dots; the running thread picks up the new
        // imageViews field.
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        // While not paused, the thread posts what to viewHandler so the UI thread switches page,
        // then whatOption advances and sleeps 6 s. With 3 pages it shows 0, 1, 2, then what
        // becomes 3 and wraps to 0.
        new Thread(new Runnable() {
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
        }).start();
    }

    /**
     * Increments what and wraps it to 0 once it passes the last index. Both branches sleep 6 s,
     * and interrupts are ignored.
     */
    private void whatOption(ImageView[] imageViews) {
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.set(0);
            try {
                Thread.sleep(6 * 1000);
            } catch (InterruptedException e) {
            }
        } else {
            try {
                Thread.sleep(6 * 1000);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        //结束轮询线程
        isLoaded = false;
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so setCurrentItem runs there
     * and not on the carousel thread; msg.what carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
}

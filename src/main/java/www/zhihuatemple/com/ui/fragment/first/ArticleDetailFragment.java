/*
 * Shows one article's detail screen. When the activity is created, the fragment reads article_id
 * from its arguments and posts to the detail endpoint with OkHttp. Gson parses the reply on the
 * callback thread, then the UI thread fills a focus-image ViewPager with dots, the bottom-bar
 * counts, the name and a WebView built from an HTML asset. Bottom-bar clicks lead to praise, the
 * comment list or a share dialog, and a finished share posts a share-count request whose reply
 * updates the count. A background thread turns the pager every six seconds; it shares the what
 * index and the isLoaded and isContinue flags with the touch and page listeners, and onDestroy
 * ends it.
 */
package www.zhihuatemple.com.ui.fragment.first;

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
import java.lang.reflect.Type;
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
import www.zhihuatemple.com.orm.ArticleDetailResp;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.ImageResp;
import www.zhihuatemple.com.orm.SucCntResp;
import www.zhihuatemple.com.ui.fragment.fifth.LoginFragment;
import www.zhihuatemple.com.ui.view.ShareDialog;
import www.zhihuatemple.com.utils.AndroidUtil;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;
import www.zhihuatemple.com.utils.WebViewUtils;

/**
 * Implements the click listener itself, so onClick tells the bottom-bar items apart by comparing
 * the clicked view with the stored RelativeLayout fields.
 */
public class ArticleDetailFragment extends BaseBackFragment implements View.OnClickListener {

    private WebView mWebView;
    private RelativeLayout rl_praise, rl_comment, rl_collcet, rl_share;
    private TextView tv_rl_praise_cnt, tv_rl_comment_cnt, tv_rl_collect_cnt, tv_rl_share_cnt;
    private ImageView img_rl_praise_icon, img_rl_comment_icon, img_rl_collect_icon, img_rl_share_icon;
    private ShareDialog dialog;
    /**
     * Set once a WeChat request has been handed off, so that onSupportVisible checks the stored
     * share result when this fragment shows again.
     */
    private boolean isShare;
    private ViewPager vp;
    private List<View> images;
    private ViewGroup vg_dots;
    private ImageView[] imageViews;
    private ImageView imageView;
    private GuideAdapter guideAdapter;
    /**
     * isLoaded lets only one rotation thread start and is also that thread's loop condition;
     * isContinue is false while a finger is on the pager. Both are volatile because the rotation
     * thread reads them while the main thread writes them.
     */
    private volatile boolean isLoaded, isContinue = true;
    /**
     * share_url, title, time_date and cover_url stay null until initData runs, so sharing before
     * the detail reply arrives uses null values.
     */
    private String share_url;
    private View scrollView;
    private String title, time_date, cover_url;
    private ImageView icon;
    private String imagePath;

    private LinearLayout ll_controller;
    private TextView tv_name;

    /**
     * The bundle is expected to carry the article id as an int under the key article_id;
     * onActivityCreated reads it from there.
     */
    public static ArticleDetailFragment newInstance(Bundle args) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_article_detail, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before requestData, because the detail callback writes into the views
        // that initView looks up.
        initView(getView());
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("article_id")) {
                // If the key is absent, article_id stays null and the string concatenation in
                // getQuestParam sends the text null as the id.
                article_id = bundle.getInt("article_id");
            }
        }
        // The reply comes back on an OkHttp worker thread through downCallBack, not on the main
        // thread.
        requestData(downCallBack);
    }

    private String URL = ApiContext.HTTP_PRE + ApiContext.ARTICLE_DETAIL;

    /**
     * Any exception thrown while starting the post is only printed; there is no retry and the
     * screen stays unfilled.
     */
    private void requestData(com.squareup.okhttp.Callback mCallback) {
        Map<String, String> map = getQuestParam();
        try {
            OkHttpUtils.post(URL, map, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same three form fields (platform, article_id and session_id) that the praise and
     * share-count requests also send.
     */
    private Map<String, String> getQuestParam() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("article_id", article_id + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        return map;
    }

    private Integer article_id;

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.article_detail, null);
        mWebView = (WebView) view.findViewById(R.id.wv);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        WebViewUtils.initWebView(mWebView);
        vp = (ViewPager) view.findViewById(R.id.vp);
        vg_dots = (ViewGroup) view.findViewById(R.id.viewGroup_hom_viewpager);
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
        scrollView = view.findViewById(R.id.scrollView);
        rl_comment.setOnClickListener(this);
        // Collect gets no listener and is hidden a few lines below, so only comment, praise and
        // share react to taps.
        rl_collcet.setOnClickListener(null);
        rl_praise.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        ll_controller.setVisibility(View.VISIBLE);
        rl_collcet.setVisibility(View.GONE);
        rl_comment.setVisibility(View.VISIBLE);
        rl_praise.setVisibility(View.VISIBLE);
        rl_share.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list, so the pager shows no pages until initViewPager
        // or initFocus supplies views.
        guideAdapter = new GuideAdapter();
        vp.setAdapter(guideAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds one ImageView per focus entry and replaces the adapter's list, without creating dot
     * indicators or starting rotation.
     */
    private void initFocus(List<ImageResp> listFoucs) {
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < listFoucs.size(); i++) {
            viewList.add(createView(listFoucs.get(i)));
        }
        guideAdapter.setData(viewList);
    }

    /**
     * FIT_XY stretches each image to fill its page regardless of aspect ratio; Glide loads the
     * picture into it asynchronously.
     */
    private ImageView createView(ImageResp resp) {
        ImageView imageView = new ImageView(_mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtils.getInstance().loadNormalPic(_mActivity, resp.getDetail_url(), imageView);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        if (v == rl_share) {
            showDialog();
        } else if (v == rl_praise) {
            // Praise and comment both need a stored session id; without one the user is sent to
            // LoginFragment and nothing else happens.
            if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                start(LoginFragment.newInstance(null));
                return;
            }
            rquestPraise();
        } else if (v == rl_comment) {
            if (!PersonalInfoUtils.isHaveSessionId(_mActivity)) {
                start(LoginFragment.newInstance(null));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("article_id", article_id);
            start(ArticleCommentListFargment.newInstance(bundle));
        }
    }


    /**
     * Goes through the same share path as QQ, with the Weibo platform constant and the fields
     * filled by initData.
     */
    private void shareToWeibo() {
        share(share_url, cover_url, title, time_date, SHARE_MEDIA.SINA);

    }

    /**
     * Builds a web card with the title, the description and a thumbnail whose URL is media plus a
     * fixed query suffix. Only onResult calls rquestShareCnt; error and cancel just close the
     * spinner.
     */
    private void share(String url, String media, String title, String discription,
                       SHARE_MEDIA platform) {
        UMImage image = new UMImage(_mActivity, media + "?imageView2/0/w/120/h120");
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(discription);
        new ShareAction(_mActivity).setPlatform(platform).withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // A new spinner is created on each share start and stored in the field, so
                        // each later callback dismisses the most recent one.
                        progressDialog = new ProgressDialog(_mActivity);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("loading...");
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        progressDialog.dismiss();
                        Log.i("weibo", "success");
                        rquestShareCnt();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        progressDialog.dismiss();
                        Log.i("weibo", "error");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        progressDialog.dismiss();
                        Log.i("weibo", "cancel");
                    }
                }).share();
    }

    /**
     * Shared between the share listener's start callback and its end callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * flag 1 sends to a WeChat chat session, and any other value posts to the timeline. Missing
     * WeChat shows a toast and returns before any thread starts.
     */
    private void share(final int flag) {
        if (!App.getWxApi().isWXAppInstalled()) {
            ToastUtils.show(_mActivity, "未安装微信", Toast.LENGTH_SHORT);
            return;
        }
        try {
            // The message, including thumbnail bytes from asBinImage, is built on a new thread.
            // Nothing is sent when share_url is null or empty.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = share_url;
                    if (share_url != null && !TextUtils.isEmpty(share_url)) {
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        if (flag == 1)
                            msg.title = title;
                        else
                            msg.title = title;
                        msg.description = time_date;
                        UMImage image = new UMImage(_mActivity, cover_url + "?imageView2/0/w/120/h120");
                        msg.thumbData = image.asBinImage();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the request's transaction id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        if (flag == 1)
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        else
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        App.getWxApi().sendReq(req);
                    }
                }
            }.start();
        } catch (Exception e) {

        }
        // The dialog is closed and isShare is set right away, before the background send finishes;
        // the outcome is checked later in onSupportVisible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isShare = true;
    }


    /**
     * Tap listeners are attached only when the dialog is first built. Later calls reuse the same
     * dialog and show it again only if it is hidden.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new ShareDialog(_mActivity, R.style.dialog);
            dialog.show();
            dialog.getDynamicView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(2);
                }
            });
            dialog.getFriendView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(1);
                }
            });
            dialog.getQQView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(share_url, cover_url, title, time_date, SHARE_MEDIA.QQ);
                }
            });
            dialog.getWeiboView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWeibo();
                }
            });
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    /**
     * The stored share flag is cleared right after reading, so one WeChat share triggers at most
     * one share-count request.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isShare) {
            isShare = false;
            boolean isSuc = PersonalInfoUtils.getShareFlag(_mActivity);
            PersonalInfoUtils.setShareFlag(_mActivity, false);
            if (isSuc)
                rquestShareCnt();
        }
    }

    /**
     * Posts the same fields as the detail request to the praise endpoint; prasieCallBack handles
     * the reply.
     */
    private void rquestPraise() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("article_id", article_id + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_PRAISE, map, prasieCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called after a successful Umeng share or a successful WeChat share; the server's reply
     * carries the new count.
     */
    private void rquestShareCnt() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("article_id", article_id + "");
        map.put("session_id", PersonalInfoUtils.getSessionId(_mActivity));
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.ARTICLE_SHARE_RETURN, map, shareCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures are ignored, so a failed load leaves the screen empty with no message.
     */
    private com.squareup.okhttp.Callback downCallBack = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseData(response, MODE.DOWN);
        }
    };

    private com.squareup.okhttp.Callback prasieCallBack = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parsePaiseData(response);
        }
    };

    private com.squareup.okhttp.Callback shareCallBack = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseShareData(response);
        }
    };

    private Gson gson = new Gson();


    /**
     * An HTTP reply must be exactly 200, and the body's status code must also be 200, before the
     * count is used. Parse errors are printed and dropped.
     */
    private void parseShareData(Response response) {
        if (!response.isSuccessful()) return;
        if (response.code() != 200) return;
        try {
            Type type = new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType();
            final BaseResponseVO<SucCntResp> vo = gson.fromJson(response.body().charStream(), type);
            if (vo.getStatusCode() == 200) {
                initShareStatus(vo.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * suc arrives as text and must equal true. The label is changed through runOnUiThread because
     * this runs on the OkHttp thread.
     */
    private void initShareStatus(final SucCntResp data) {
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
        if (!response.isSuccessful()) return;
        if (response.code() != 200) return;
        try {
            Type type = new TypeToken<BaseResponseVO<SucCntResp>>() {
            }.getType();
            final BaseResponseVO<SucCntResp> vo = gson.fromJson(response.body().charStream(), type);
            if (vo.getStatusCode() == 200) {
                initPraiseStatus(vo.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The suc text picks the branch: true shows the praised icon and false the unpraised one. Both
     * take the count from the server; any other value changes nothing.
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

    /**
     * Only MODE.DOWN fills the screen, by posting initData to the UI thread. The same 200 checks
     * as the other parsers apply.
     */
    private void parseData(Response response, MODE mode) {
        if (!response.isSuccessful()) return;
        if (response.code() != 200) return;
        try {
            Type type = new TypeToken<BaseResponseVO<ArticleDetailResp>>() {
            }.getType();
            final BaseResponseVO<ArticleDetailResp> resp = gson.fromJson(response.body().charStream(), type);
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

    /**
     * Runs on the UI thread. cover_url and imagePath come from the first focus image only, so both
     * stay unset when the list is empty.
     */
    private void initData(BaseResponseVO<ArticleDetailResp> resp) {
        initViewPager(resp.getData().getFocus());
        initNavation(resp.getData());
        initWebView(resp.getData().getDetail());
        this.share_url = resp.getData().getShare_url();
        this.title = resp.getData().getName();
        if (resp.getData().getFocus() != null && resp.getData().getFocus().size() > 0) {
            this.imagePath = resp.getData().getFocus().get(0).getDetail_url();
            this.cover_url = resp.getData().getFocus().get(0).getDetail_url();
        }
        // For example, a start time A and an end time B give the share description A~B.
        this.time_date = resp.getData().getStart_time() + "~" + resp.getData().getEnd_time();
        // The icon ImageView is loaded with the cover, with ic_launcher as both placeholder and
        // error image, but it is never attached to the layout.
        icon = new ImageView(_mActivity);
        GlideUtils.getInstance().LoadContextBitmap(_mActivity, imagePath, icon, R.drawable.ic_launcher, R.drawable.ic_launcher, null);
    }

    /**
     * Counts are shown as given. The praise icon changes only when is_praise is the text true;
     * otherwise it keeps the layout's default.
     */
    private void initNavation(ArticleDetailResp resp) {
        tv_rl_comment_cnt.setText(resp.getComment_cnt() + "");
        tv_rl_praise_cnt.setText(resp.getPraise_cnt() + "");
        tv_rl_share_cnt.setText(resp.getShare_cnt() + "");
        if (resp.getIs_praise() != null && resp.getIs_praise().equals("true")) {
            img_rl_praise_icon.setImageResource(R.drawable.praise);
        }
        tv_name.setText(resp.getName());
    }

    /**
     * String.replace swaps every %s in the asset template for the detail string. An about:blank
     * base URL is used, so relative links have no real origin.
     */
    private void initWebView(String url) {
        if (url == null) return;
        String source = AndroidUtil.getAssetsContents("article_info2.html");
        LoggerUtil.d("webview", source);
        String data = source.replace("%s", url);
        LoggerUtil.d("webview", data);
        mWebView.loadDataWithBaseURL("about:blank", data, "text/html", "UTF-8", null);
    }


    /**
     * Created with the fragment on the main thread, so handleMessage runs there. msg.what carries
     * the page index the rotation thread wants shown.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };


    /**
     * Returns at once for a null or empty list. A null entry found partway through stops the
     * method after the dots have been cleared, so the adapter and listeners are left unchanged.
     */
    public void initViewPager(final List<ImageResp> viewList) {
        // 初始化引导图片列表
        if (viewList == null || viewList.size() <= 0) return;
        vg_dots.removeAllViews();
        images = new ArrayList<>();
        for (int i = 0; i < viewList.size(); i++) {
            final ImageResp resp = viewList.get(i);
            if (resp == null) return;
            vg_dots.setVisibility(View.VISIBLE);
            ImageView imageView = createView(resp);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            images.add(imageView);
        }

        // 创建imageviews数组，大小是要显示的图片的数量
        imageViews = new ImageView[images.size()];
        for (int i = 0; i < images.size(); i++) {
            // 创建imageview对象
            imageView = new ImageView(_mActivity);
            // 设置小圆点imageview的参数
            imageView.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
            // 设置小圆点的内边距
            imageView.setPadding(5, 5, 5, 5);
            // 将小圆点layout添加到数组中
            imageViews[i] = imageView;
            // 默认选中的是第一张图片，此时第一个小圆点是选中状态，其他不是
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.viewpager_point2);
            } else {
                imageViews[i].setImageResource(R.drawable.viewpager_point1);
            }
            if (images.size() > 1) {
                // Dots are added only when there are at least two images; a single image shows no
                // indicator.
                vg_dots.addView(imageViews[i]);
            }
        }
        guideAdapter.setData(images);
        // 设置监听
        vp.setOnPageChangeListener(new GuidePageChangeListener(imageViews));
        // Returns false so the pager still handles the swipe; the listener only pauses rotation
        // while the finger is down or moving.
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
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
        /**
         * 每隔六秒钟更换一张图片
         */
        if (isLoaded) return;
        isLoaded = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // While not paused, it sends the current index, then whatOption moves to the next
                // one and sleeps six seconds. With three images the pages go 0, 1, 2, then back to
                // 0. While paused, it polls every 100 ms.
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
     * Wraps the index to 0 once it passes the last image, then blocks the rotation thread for six
     * seconds.
     */
    private void whatOption(ImageView[] imgs) {
        what.incrementAndGet();
        if (what.get() > imgs.length - 1) {
            what.set(0);
        }
        try {
            Thread.sleep(6000L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Clearing the flag ends the loop only after the current sleep finishes, so the thread may
     * live up to six seconds longer.
     */
    @Override
    public void onDestroy() {
        //结束轮询线程
        isLoaded = false;
        super.onDestroy();
    }

    /**
     * Shared by the rotation thread and onPageSelected on the main thread, hence an AtomicInteger.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Keeps the array of dot views that initViewPager passes in.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView[] imgViews;

        public GuidePageChangeListener(ImageView[] imgViews) {
            this.imgViews = imgViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Syncing what to the chosen page makes automatic rotation continue from where the
            // user swiped.
            what.getAndSet(arg0);
            for (int i = 0; i < imgViews.length; i++) {
                imgViews[arg0].setImageResource(R.drawable.viewpager_point2);
                if (arg0 != i) {
                    imgViews[i].setImageResource(R.drawable.viewpager_point1);
                }
            }
        }
    }

    /**
     * Pages are ready-made views, not built per position. setData keeps the caller's list
     * reference and refreshes the pager.
     */
    class GuideAdapter extends PagerAdapter {

        private List<View> mList = new ArrayList<>();

        public void setData(List<View> paths) {
            mList = paths;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each stored view is added directly, so it relies on destroyItem removing it first,
            // since an Android View can have only one parent.
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
    }
}

/*
 * Shows one server-supplied article, chosen by the sysType argument, in a WebView wrapped in a
 * pull-to-refresh view. onActivityCreated reads sysType, builds the widgets in initView, and only
 * then calls requestData, because both callbacks use outView and mWebView. downCallBack runs off
 * the main thread: parseData decodes the JSON, then moves to the UI thread to put the content into
 * an HTML template from assets. Pulling down sends the same request again. The spinner stops
 * either when the page finishes loading or when the request fails.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.api.ApiContext;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.orm.BaseResponseVO;
import www.zhihuatemple.com.orm.SysArticleResp;
import www.zhihuatemple.com.ui.view.CustomerFooter;
import www.zhihuatemple.com.utils.AndroidUtil;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.WebViewUtils;

public class AboutFragment extends BaseBackFragment {
    private WebView mWebView;
    private XRefreshView outView;
    /**
     * Static, so the last refresh time carries over to new instances: onPageFinished writes it and
     * initView passes it back to each new refresh view.
     */
    public static long lastRefreshTime = 0L;
    private Gson gson = new Gson();
    /**
     * Default used when no argument overrides it; it also picks the toolbar title in initView.
     */
    private String sysType = "about";
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // OkHttp reports failures off the main thread, so the refresh view is stopped through
            // runOnUiThread.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    outView.stopRefresh();
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseData(response);
        }
    };

    /**
     * Returns without loading anything on a failed HTTP status or on a parsing exception; only a
     * decoded body with statusCode 200 reaches the WebView.
     */
    private void parseData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }

        // isSuccessful accepts any 2xx code, and this check narrows it to exactly 200, so for
        // example a 204 is ignored.
        if (response.code() != 200) {
            return;
        }

        try {
            final BaseResponseVO<SysArticleResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<SysArticleResp>>() {
                    }.getType());
            // A second status level: besides the HTTP code, the statusCode field inside the
            // decoded body must also be 200.
            if (resp.getStatusCode() == 200) {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resp is final so the Runnable can capture it; the content is applied on
                        // the main thread because the WebView must be used there.
                        initWebViewData(resp.getData().getContent());
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * args may carry a "sysType" string; "about", "private" and "service" each map to a toolbar
     * title in initView.
     */
    public static AboutFragment newInstance(Bundle args) {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_about, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        // The inflated view is returned wrapped for swipe-back, not as inflated.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // When there are no arguments, or the key is absent, sysType keeps its "about" default.
        if (bundle != null) {
            if (bundle.containsKey("sysType")) {
                this.sysType = bundle.getString("sysType");
            }
        }
        // getView returns the view built in onCreateView, and initView looks up its widgets in
        // that view.
        initView(getView());
        requestData();
    }

    private void requestData() {
        Map<String, String> param = getQuestParam();
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.SYS_ARTICLE, param, downCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getQuestParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("type", sysType);
        // The session id is read from shared preferences under SESSION_ID and sent with every
        // article request.
        map.put("session_id", (String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", ""));
        return map;
    }

    private void initView(View view) {
        int title = R.string.about;
        // Any other type falls through and keeps the about title set just above.
        if (sysType.equals("about")) {
            title = R.string.about;
        } else if (sysType.equals("private")) {
            title = R.string.private_service;
        } else if (sysType.equals("service")) {
            title = R.string.normal_service;
        }
        initNonHomeToolBar(view, false, true, title, null);
        mWebView = (WebView) view.findViewById(R.id.wv);
        WebViewUtils.initWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link inside this WebView and returns true, so no other app
                // is asked to open it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                LogUtils.e("oldScale=" + oldScale + ";newScale=" + newScale);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stopping here keeps the spinner running until the new HTML has rendered, not
                // just until the network reply arrives.
                outView.stopRefresh();
                lastRefreshTime = outView.getLastRefreshTime();
                super.onPageFinished(view, url);
            }
        });

        outView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Only pull-down refresh is used. Load-more is turned off, and onLoadMore would simply
        // stop itself after 2000 ms.
        outView.setPullLoadEnable(false);
        outView.setPinnedTime(1000);
        outView.setCustomFooterView(new CustomerFooter(_mActivity));
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                requestData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        outView.stopLoadMore();
                    }
                }, 2000);
            }
        });
        outView.restoreLastRefreshTime(lastRefreshTime);
    }

    private void initWebViewData(String content) {
        // A null content leaves the WebView as it was.
        if (content == null) {
            return;
        }
        String html = AndroidUtil.getAssetsContents("article_info2.html");
        LoggerUtil.d("webview", html);
        // The template's %s is the slot for the article. replace swaps every occurrence and treats
        // no other % specially, so the template "<body>%s</body>" with content "<p>Hi</p>" becomes
        // "<body><p>Hi</p></body>".
        html = html.replace("%s", content);
        LoggerUtil.d("webview", html);
        // The page is loaded with about:blank as its base URL and no history URL, and the WebView
        // is made visible only after data arrives.
        mWebView.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);
        mWebView.setVisibility(View.VISIBLE);
    }

}

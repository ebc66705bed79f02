/*
 * Shows the "question" article inside a WebView. When the activity is created it posts a request
 * with type "question" and the stored session id; parseData unwraps a SysArticleResp, and initDate
 * loads that article's content field as a URL. An XRefreshView wraps the WebView with pull-refresh
 * and pull-load both disabled. Each finished page load stops its refresh and records the time in
 * the static lastRefreshTime, and initView restores that value, so it carries over to later
 * instances.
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
import www.zhihuatemple.com.utils.OkHttpUtils;
import www.zhihuatemple.com.utils.SharePreferencesUtils;
import www.zhihuatemple.com.utils.WebViewUtils;

public class QuestionFragment extends BaseBackFragment {
    private WebView mWebView;
    /**
     * Static, so it is shared by every instance and outlives any single fragment.
     */
    public static long lastRefreshTime;
    private XRefreshView outView;
    private Gson gson = new Gson();
    /**
     * Transport failures are ignored, leaving the WebView empty.
     */
    private Callback downCallBack = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            parseData(response);

        }
    };
    public static QuestionFragment newInstance(Bundle args) {
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Non-200 replies, whether HTTP or envelope status, are dropped silently with no toast; parse
     * exceptions are printed and swallowed.
     */
    private void parseData(Response response) {
        if (!response.isSuccessful()) {
            return;
        }
        if (response.code() != 200) {
            return;
        }
        try {
            BaseResponseVO<SysArticleResp> resp = gson.fromJson(response.body().charStream(),
                    new TypeToken<BaseResponseVO<SysArticleResp>>() {
                    }.getType());
            if (resp.getStatusCode() == 200) {
                final SysArticleResp data = resp.getData();
                // Posts initDate to the UI thread, and initDate posts again, so the load runs one
                // extra step later.
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDate(data);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The content field is handed to loadUrl, so it is treated as a URL rather than as HTML
     * markup.
     */
    private void initDate(final SysArticleResp data) {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(data.getContent());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fifth_question, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        // Requested after initView so that mWebView is set before any reply can reach initDate.
        questionDate();
    }

    private void questionDate() {
        Map<String, String> param = getQuestParam();
        try {
            OkHttpUtils.post(ApiContext.HTTP_PRE + ApiContext.SYS_ARTICLE, param, downCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session id defaults to an empty string when none is stored, and it is still sent in that
     * case.
     */
    private Map<String, String> getQuestParam() {
        Map<String, String> param = new HashMap<>();
        param.put("platform", "android");
        param.put("type", "question");
        param.put("session_id", ((String) SharePreferencesUtils.getParam(_mActivity, "SESSION_ID", "")));
        return param;
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, true, R.string.question, null);
        mWebView = (WebView) view.findViewById(R.id.wv);
        WebViewUtils.initWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true tells the WebView the load
                // has already been handled here.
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
                // Runs after every page, including pages reached through links, and updates the
                // shared lastRefreshTime each time.
                outView.stopRefresh();
                lastRefreshTime = outView.getLastRefreshTime();
                super.onPageFinished(view, url);
            }
        });
        outView = (XRefreshView) view.findViewById(R.id.custom_view);
        outView.setPullLoadEnable(false);
        outView.setPullRefreshEnable(false);
        // Keeps the refresh header pinned for 1 000 ms.
        outView.setPinnedTime(1000);
        outView.setCustomFooterView(new CustomerFooter(_mActivity));
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The Handler uses the calling thread's looper, and load-more is stopped after a
                // fixed 2 000 ms with no data fetched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        outView.stopLoadMore();
                    }
                }, 2000);
            }
        });
        // Restores the time saved by an earlier instance through the static field.
        outView.restoreLastRefreshTime(lastRefreshTime);

    }
}

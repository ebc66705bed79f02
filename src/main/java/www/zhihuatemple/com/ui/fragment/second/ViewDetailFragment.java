/*
 * Shows a panorama page in a WebView whose address comes from the "view_url" argument. The WebView
 * is set up in initView, loaded in onActivityCreated only when the URL is non-blank, and torn down
 * in onDestroyView.
 */
package www.zhihuatemple.com.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.utils.StringUtils;
import www.zhihuatemple.com.utils.WebViewUtils;

/**
 * 全景观展：WebView 打开参数 "view_url" 的页面
 */
public class ViewDetailFragment extends BaseBackFragment {
    private WebView mWebView;

    public static ViewDetailFragment newInstance(Bundle args) {
        ViewDetailFragment fragment = new ViewDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_detail, container, false);
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first so that mWebView exists before loadUrl.
        initView(getView());
        Bundle bundle = getArguments();
        String view_url = bundle != null ? bundle.getString("view_url") : null;
        // A missing bundle, a missing key or a blank URL leaves the WebView empty.
        if (!StringUtils.isBlank(view_url)) {
            mWebView.loadUrl(view_url);
        }
    }

    private void initView(View view) {
        initNonHomeToolBar(view, false, false, R.string.panorama, null);
        mWebView = (WebView) view.findViewById(R.id.wv);
        WebViewUtils.initWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this same WebView, and returning true tells the WebView that
            // the app has handled the navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The field is set to null at the end, so a second call does nothing here.
        if (mWebView != null) {
            mWebView.stopLoading();
            // The WebView is detached from its parent before destroy(), since a WebView should be
            // destroyed only after it leaves the view hierarchy.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}

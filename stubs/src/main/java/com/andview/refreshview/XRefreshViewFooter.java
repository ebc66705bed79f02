// Small working replacement of the XRefreshView library's default footer, written for this project.
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

/** The load-more footer: a spinner and a line of text telling the state. */
public class XRefreshViewFooter extends LinearLayout implements IFooterCallBack {
    /**
     * Has no "all loaded" state, unlike the library's footer, whose onStateComplete callback shows
     * that no more data remains.
     */
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private boolean showing = true;
    private boolean clickToLoad;

    public XRefreshViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        hintView = new TextView(context);
        hintView.setPadding(pad / 2, 0, 0, 0);
        content.addView(progressBar);
        content.addView(hintView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onStateReady();
    }

    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView xRefreshView) {
        clickToLoad = true;
        hintView.setText("点击加载更多");
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRefreshView.notifyLoadMore();
            }
        });
    }

    private void state(boolean loading, String text) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        hintView.setText(text);
    }

    @Override
    public void onStateReady() {
        state(false, clickToLoad ? "点击加载更多" : "上拉加载更多");
    }

    @Override
    public void onStateRefreshing() {
        state(true, "正在加载...");
    }

    @Override
    public void onReleaseToLoadMore() {
        state(false, "松开加载更多");
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        state(false, "加载完成");
    }

    @Override
    public void show(boolean show) {
        showing = show;
        content.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public int getFooterHeight() {
        return getMeasuredHeight();
    }
}

// Small working replacement of the XRefreshView library's default header, written for this project.
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The header XRefreshView shows when no custom one is set: a spinner, the state and the last refresh time. */
public class XRefreshViewHeader extends LinearLayout implements IHeaderCallBack {
    /**
     * No arrow image is shown, unlike the library's default header, which rotates an arrow between
     * the normal and ready states.
     */
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final TextView timeView;

    public XRefreshViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(pad / 2, 0, 0, 0);
        hintView = new TextView(context);
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setVisibility(GONE);
        texts.addView(hintView);
        texts.addView(timeView);
        addView(progressBar);
        addView(texts);
        onStateNormal();
    }

    private void state(boolean loading, String text) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        hintView.setText(text);
    }

    @Override
    public void onStateNormal() {
        state(false, "下拉刷新");
    }

    @Override
    public void onStateReady() {
        state(false, "松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        state(true, "正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        state(false, success ? "刷新完成" : "刷新失败");
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        if (lastRefreshTime <= 0) {
            timeView.setVisibility(GONE);
            return;
        }
        timeView.setText("上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(lastRefreshTime)));
        timeView.setVisibility(VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }
}

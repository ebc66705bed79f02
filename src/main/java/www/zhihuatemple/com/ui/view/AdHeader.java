/*
 * Implements XRefreshView's header callbacks for a pull-to-refresh header. Each state callback
 * goes through showState, which swaps the arrow and spinner, rotates the arrow and sets the hint.
 * setRefreshTime fills the last-update line, and getHeaderHeight reports the pull distance from a
 * dimension resource.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import www.zhihuatemple.com.R;

/**
 * 展厅详情的下拉刷新头部: 上面是刷新提示 (箭头/转圈 + 文字 + 上次更新时间), 下面是轮播图
 * ({@code R.id.index_viewpager}) 和它的小点 ({@code R.id.viewGroup_hom_viewpager}, 有数据时才显示)。
 * 刷新距离 {@link #getHeaderHeight()} 只是提示部分的高度, 轮播图不算在内。
 */
public class AdHeader extends LinearLayout implements IHeaderCallBack {

    private final TextView mArrow;
    private final ProgressBar mProgress;
    private final TextView mHint;
    private final TextView mTime;

    public AdHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ad_header, this, true);
        mArrow = (TextView) findViewById(R.id.view_header_arrow);
        mProgress = (ProgressBar) findViewById(R.id.view_header_progress);
        mHint = (TextView) findViewById(R.id.view_header_hint);
        mTime = (TextView) findViewById(R.id.view_header_time);
    }

    /**
     * Exactly one of arrow and spinner is shown: refreshing shows the spinner and drops the arrow
     * from layout, and the other states show the arrow at the given rotation.
     */
    private void showState(boolean refreshing, float arrowRotation, int hint) {
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        mArrow.setRotation(arrowRotation);
        mHint.setText(hint);
    }

    @Override
    public void onStateNormal() {
        showState(false, 0, R.string.view_header_normal);
    }

    @Override
    public void onStateReady() {
        // The arrow is turned 180 degrees in the ready state and back to 0 in the others.
        showState(false, 180, R.string.view_header_ready);
    }

    @Override
    public void onStateRefreshing() {
        showState(true, 0, R.string.view_header_refreshing);
    }

    @Override
    public void onStateFinish(boolean success) {
        showState(false, 0, success ? R.string.view_header_success : R.string.view_header_fail);
        // Must follow showState, which has just made the arrow visible; INVISIBLE keeps its space,
        // so the hint text doesn't shift.
        mArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // A time of 0 or less hides the line.
        if (lastRefreshTime <= 0) {
            mTime.setVisibility(View.GONE);
            return;
        }
        // Formatted as two-digit month and day plus 24-hour hours and minutes in the default
        // locale, then inserted into the view_header_time string.
        String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(lastRefreshTime));
        mTime.setText(getResources().getString(R.string.view_header_time, time));
        mTime.setVisibility(View.VISIBLE);
    }

    /** 刷新距离: 提示部分的高度 (不含轮播图)。 */
    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.view_header_height);
    }
}

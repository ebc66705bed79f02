/*
 * Implements the XRefreshView footer callbacks with a spinner and a hint text from an inflated
 * layout. Each state callback sets the spinner's visibility and the hint string. The spinner is
 * visible only while refreshing, and the finish state shows the no-more hint when the footer is to
 * be hidden and the click hint otherwise. show() toggles the hint and the minimum height, and
 * isShowing reports the last value passed to show.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;

import www.zhihuatemple.com.R;

/**
 * 上拉加载更多的 footer: 转圈 + 提示文字 (点击加载更多 / 松开加载更多 / 正在加载 / 没有更多了)。
 */
public class CustomerFooter extends LinearLayout implements IFooterCallBack {

    private final ProgressBar mProgress;

    private final TextView mHint;

    /**
     * Set only by show and returned by isShowing.
     */
    private boolean mShowing = true;

    public CustomerFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.view_footer_height));
        // Inflates into this view with attachToRoot true, so the findViewById calls below find the
        // layout's views inside this footer.
        LayoutInflater.from(context).inflate(R.layout.view_customer_footer, this, true);
        mProgress = (ProgressBar) findViewById(R.id.view_footer_progress);
        mHint = (TextView) findViewById(R.id.view_footer_hint);
    }

    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView xRefreshView) {
        // 不自动加载时, 点击 footer 加载更多
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.view_footer_click);
        // The listener stays on the footer through later state changes, so later taps still ask
        // the refresh view to load more.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRefreshView.notifyLoadMore();
            }
        });
    }

    @Override
    public void onStateReady() {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.view_footer_click);
    }

    @Override
    public void onStateRefreshing() {
        mProgress.setVisibility(VISIBLE);
        mHint.setText(R.string.view_footer_loading);
    }

    @Override
    public void onReleaseToLoadMore() {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.view_footer_ready);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        mProgress.setVisibility(GONE);
        mHint.setText(hideFooter ? R.string.view_footer_complete : R.string.view_footer_click);
    }

    @Override
    public void show(boolean show) {
        mShowing = show;
        mHint.setVisibility(show ? VISIBLE : GONE);
        if (!show) {
            mProgress.setVisibility(GONE);
        }
        // When hidden, the minimum height drops to 0 so the footer can collapse. When shown, it
        // returns to the dimension set in the constructor.
        setMinimumHeight(show ? getResources().getDimensionPixelSize(R.dimen.view_footer_height) : 0);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public int getFooterHeight() {
        // Reports the measured height, so it is 0 until the footer has been measured.
        return getMeasuredHeight();
    }
}

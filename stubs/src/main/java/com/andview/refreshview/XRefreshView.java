// Small working replacement of the XRefreshView pull-to-refresh library, written for this project.
package com.andview.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * A pull-to-refresh container around one content child (a RecyclerView, a WebView, ...).
 * <ul>
 * <li>Pulling down while the content is at its top shows the header; released past the header's height it
 * refreshes: {@code onRefresh(true)}, until {@link #stopRefresh()}; the header stays the pinned time, then retracts.</li>
 * <li>Pulling up while the content is at its end (pull-load enabled) moves the content up; released past the
 * footer distance it loads more: {@code onLoadMore(false)}, until {@link #stopLoadMore(boolean)}. With auto
 * load-more (the default) a RecyclerView scrolled to its end loads more by itself; without it the footer is tapped.</li>
 * </ul>
 * The footer is the one set by {@link #setCustomFooterView(View)} (laid out below the content) or else the
 * load-more row of the content RecyclerView's {@link BaseRecyclerAdapter}.
 */
public class XRefreshView extends FrameLayout {
    private static final float RESISTANCE = 0.5f;
    private static final int NONE = 0, DOWN = 1, UP = 2, HORIZONTAL = 3;
    private static final int H_NORMAL = 0, H_READY = 1, H_REFRESHING = 2, H_FINISH = 3;

    private View headerView;
    private View footerView;
    private View contentView;
    private IFooterCallBack knownFooter;
    private XRefreshViewListener listener;
    private RecyclerView.OnScrollListener userScrollListener;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadMore = true;
    private boolean releaseToLoadMore = false;
    private boolean recyclerViewPullUp = true;
    private boolean pullUpWhenLoadCompleted = false;
    private boolean moveForHorizontal = false;
    private int pinnedTime = 1000;
    private long lastRefreshTime = -1;

    private boolean refreshing, loading;
    private int headerState = H_NORMAL;
    private boolean footerReleaseState;
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private int drag = NONE;
    private float downX, downY, lastY;

    private final Runnable retractHeader = new Runnable() {
        @Override
        public void run() {
            if (!refreshing && drag == NONE) {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        setHeaderState(H_NORMAL);
                    }
                });
            }
        }
    };

    private final Runnable footerAfterLoad = new Runnable() {
        @Override
        public void run() {
            IFooterCallBack f = footer();
            if (loading || f == null) {
                return;
            }
            if (hideFooterAfterLoad || !pullLoadEnable) {
                f.show(false);
            } else {
                f.onStateReady();
            }
        }
    };
    private boolean hideFooterAfterLoad;

    private final Runnable footerCheck = new Runnable() {
        @Override
        public void run() {
            footer();
        }
    };

    private final RecyclerView.OnScrollListener scrollRelay = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dx, dy);
            }
            if (dy > 0 && autoLoadMore && drag == NONE && !recyclerView.canScrollVertically(1)) {
                notifyLoadMore();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only a header is built here, unlike the library's XRefreshView, which also adds its own
        // XRefreshViewFooter; this one has no footer until setCustomFooterView or a
        // BaseRecyclerAdapter load-more row supplies one, so content that is not a RecyclerView
        // can be pulled up with no footer shown.
        headerView = new XRefreshViewHeader(context);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // ---------------------------------------------------------------- settings

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        IFooterCallBack f = footer();
        if (f != null && !loading) {
            f.show(enable);
            if (enable) {
                f.onStateReady();
            }
        }
    }

    /** With auto load-more a RecyclerView scrolled to its end loads more; without, the footer is tapped. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        IFooterCallBack f = footer();
        if (f != null && !autoLoadMore) {
            f.callWhenNotAutoLoadMore(this);
        }
    }

    /** The footer says "release to load more" once pulled past its distance. */
    public void enableReleaseToLoadMore(boolean enable) {
        releaseToLoadMore = enable;
    }

    /** Whether a RecyclerView content may be pulled up at its end. */
    public void enableRecyclerViewPullUp(boolean enable) {
        recyclerViewPullUp = enable;
    }

    /** Kept for the callers: there is no "all loaded" state here, so pulling up is never blocked by one. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
        pullUpWhenLoadCompleted = enable;
    }

    /** Horizontal moves go to the children (e.g. a banner in the header) instead of starting a pull. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /** How long (ms) the header stays after a refresh ended. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = Math.max(0, pinnedTime);
    }

    public void setOnRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        userScrollListener = listener;
        content();
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
        ((IHeaderCallBack) headerView).setRefreshTime(lastRefreshTime);
    }

    public void setCustomHeaderView(View header) {
        if (!(header instanceof IHeaderCallBack)) {
            throw new RuntimeException("header view must implement IHeaderCallBack");
        }
        removeView(headerView);
        headerView = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, header.getLayoutParams() != null
                ? header.getLayoutParams().height : LayoutParams.WRAP_CONTENT));
        ((IHeaderCallBack) header).setRefreshTime(lastRefreshTime);
        headerState = -1;
        setHeaderState(refreshing ? H_REFRESHING : H_NORMAL);
    }

    public void setCustomFooterView(View footer) {
        if (!(footer instanceof IFooterCallBack)) {
            throw new RuntimeException("footer view must implement IFooterCallBack");
        }
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer();
    }

    // ---------------------------------------------------------------- actions

    /** Refreshes now, as a pull past the header does. */
    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || loading) {
            return;
        }
        removeCallbacks(retractHeader);
        refreshing = true;
        setHeaderState(H_REFRESHING);
        animateTo(headerDistance(), null);
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /** Ends the refresh: the header shows "finished" for the pinned time, then retracts. */
    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        lastRefreshTime = System.currentTimeMillis();
        setHeaderState(H_FINISH);
        ((IHeaderCallBack) headerView).setRefreshTime(lastRefreshTime);
        removeCallbacks(retractHeader);
        postDelayed(retractHeader, pinnedTime);
    }

    /** Loads more now, as a tap on the footer or a pull past it does. */
    public void notifyLoadMore() {
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        removeCallbacks(footerAfterLoad);
        IFooterCallBack f = footer();
        if (f != null) {
            if (!f.isShowing()) {
                f.show(true);
                final View c = content();
                if (footerView == null && c instanceof RecyclerView) {
                    c.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView rv = (RecyclerView) c;
                            if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) {
                                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                            }
                        }
                    });
                }
            }
            f.onStateRefreshing();
        }
        animateTo(footerView != null ? -footerDistance() : 0, null);
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    /** Ends loading more; with hideFooter the footer is hidden after the pinned time, else it is ready again. */
    public void stopLoadMore(boolean hideFooter) {
        if (!loading) {
            return;
        }
        loading = false;
        IFooterCallBack f = footer();
        if (f != null) {
            f.onStateFinish(hideFooter);
        }
        if (drag == NONE) {
            animateTo(0, null);
        }
        hideFooterAfterLoad = hideFooter;
        removeCallbacks(footerAfterLoad);
        postDelayed(footerAfterLoad, pinnedTime);
    }

    // ---------------------------------------------------------------- children

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content();
    }

    /** The content child: the one child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                if (child != contentView) {
                    if (contentView instanceof RecyclerView) {
                        ((RecyclerView) contentView).removeOnScrollListener(scrollRelay);
                    }
                    contentView = child;
                    if (child instanceof RecyclerView) {
                        ((RecyclerView) child).addOnScrollListener(scrollRelay);
                    }
                }
                return child;
            }
        }
        return null;
    }

    private IFooterCallBack footerCandidate() {
        if (footerView != null) {
            return (IFooterCallBack) footerView;
        }
        View c = content();
        if (c instanceof RecyclerView && ((RecyclerView) c).getAdapter() instanceof BaseRecyclerAdapter) {
            View v = ((BaseRecyclerAdapter<?>) ((RecyclerView) c).getAdapter()).getCustomLoadMoreView();
            if (v instanceof IFooterCallBack) {
                return (IFooterCallBack) v;
            }
        }
        return null;
    }

    /** The current footer; a newly found one is set up for the current settings. */
    private IFooterCallBack footer() {
        IFooterCallBack f = footerCandidate();
        if (f != null && f != knownFooter) {
            knownFooter = f;
            if (!autoLoadMore) {
                f.callWhenNotAutoLoadMore(this);
            }
            f.show(pullLoadEnable);
            if (loading) {
                f.onStateRefreshing();
            } else if (pullLoadEnable) {
                f.onStateReady();
            }
        }
        return f;
    }

    /** Px of the header below its refresh distance (e.g. a banner under the refresh hint): always shown above the content. */
    private int headerShown() {
        if (headerView == null || headerView.getVisibility() == GONE) {
            return 0;
        }
        return Math.max(0, headerView.getMeasuredHeight() - headerDistance());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        int shown = headerShown();
        if (content != null && shown > 0) {
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - shown), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        int shown = headerShown();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.layout(0, shown - child.getMeasuredHeight(), width, shown);
            } else if (child == footerView) {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int l = getPaddingLeft() + lp.leftMargin, t = getPaddingTop() + lp.topMargin + shown;
                child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            }
            child.setTranslationY(offset);
        }
        if (footerCandidate() != knownFooter) {
            post(footerCheck);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- moving

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private int headerDistance() {
        int h = ((IHeaderCallBack) headerView).getHeaderHeight();
        if (h <= 0) {
            h = headerView.getMeasuredHeight();
        }
        return h > 0 ? h : dp(60);
    }

    private int footerDistance() {
        IFooterCallBack f = footer();
        int h = f != null ? f.getFooterHeight() : 0;
        return h > 0 ? h : dp(50);
    }

    private void setHeaderState(int state) {
        if (state == headerState) {
            return;
        }
        headerState = state;
        IHeaderCallBack h = (IHeaderCallBack) headerView;
        if (state == H_NORMAL) {
            h.onStateNormal();
        } else if (state == H_READY) {
            h.onStateReady();
        } else if (state == H_REFRESHING) {
            h.onStateRefreshing();
        } else {
            // Always reports a successful refresh, because this view has only the no-argument
            // stopRefresh; the library also offers stopRefresh(boolean) so that the header can
            // show a failed refresh.
            h.onStateFinish(true);
        }
    }

    private void moveTo(float target) {
        float old = offset;
        offset = target;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        if (offset > 0 || old > 0) {
            int hh = headerDistance();
            ((IHeaderCallBack) headerView).onHeaderMove(Math.max(0, offset) / (double) hh,
                    (int) Math.max(0, offset), (int) (Math.max(0, offset) - Math.max(0, old)));
        }
    }

    private void animateTo(float target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private boolean canPullDown(View c) {
        return pullRefreshEnable && !refreshing && !loading && !c.canScrollVertically(-1);
    }

    private boolean canPullUp(View c) {
        return pullLoadEnable && !refreshing && !loading && !c.canScrollVertically(1)
                && (footerView != null || !(c instanceof RecyclerView) || recyclerViewPullUp);
    }

    private void dispatchToChildren(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View c = content();
        if (c == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                drag = NONE;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - lastY;
                lastY = y;
                if (drag == NONE) {
                    float tx = x - downX, ty = y - downY;
                    if (Math.abs(tx) < touchSlop && Math.abs(ty) < touchSlop) {
                        break;
                    }
                    if (moveForHorizontal && Math.abs(tx) > Math.abs(ty) && offset == 0) {
                        drag = HORIZONTAL;
                        break;
                    }
                    if (dy > 0 && canPullDown(c)) {
                        drag = DOWN;
                    } else if (dy < 0 && canPullUp(c)) {
                        drag = UP;
                        footerReleaseState = false;
                        IFooterCallBack f = footer();
                        if (f != null) {
                            if (!f.isShowing()) {
                                f.show(true);
                            }
                            f.onStateReady();
                        }
                    } else {
                        break;
                    }
                    if (animator != null) {
                        animator.cancel();
                    }
                    removeCallbacks(retractHeader);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    dispatchToChildren(ev, MotionEvent.ACTION_CANCEL);
                }
                if (drag == DOWN || drag == UP) {
                    float next = offset + dy * RESISTANCE;
                    next = drag == DOWN ? Math.max(0, next) : Math.min(0, next);
                    moveTo(next);
                    if (drag == DOWN) {
                        setHeaderState(next >= headerDistance() ? H_READY : H_NORMAL);
                    } else {
                        boolean past = -next >= footerDistance() && releaseToLoadMore;
                        IFooterCallBack f = footer();
                        if (f != null && past != footerReleaseState) {
                            if (past) {
                                f.onReleaseToLoadMore();
                            } else {
                                f.onStateReady();
                            }
                        }
                        footerReleaseState = past;
                    }
                    if (next == 0) {
                        // back where it started: the content takes the gesture again
                        drag = NONE;
                        downX = x;
                        downY = y;
                        dispatchToChildren(ev, MotionEvent.ACTION_DOWN);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int was = drag;
                drag = NONE;
                if (was == DOWN) {
                    if (offset >= headerDistance()) {
                        startRefresh();
                    } else {
                        animateTo(0, null);
                        setHeaderState(H_NORMAL);
                    }
                    return true;
                }
                if (was == UP) {
                    if (-offset >= footerDistance()) {
                        notifyLoadMore();
                    } else {
                        animateTo(0, null);
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---------------------------------------------------------------- listener

    public interface XRefreshViewListener {
        /** A refresh started; isPullDown is true when it came from a pull or startRefresh. */
        void onRefresh(boolean isPullDown);

        /** Loading more started; isSilence is false (the footer shows it). */
        void onLoadMore(boolean isSilence);
    }

    /** A listener with empty bodies, to override what is needed. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}

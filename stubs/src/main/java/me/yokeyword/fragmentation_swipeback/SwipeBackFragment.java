package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Small working replacement of the fragmentation_swipeback library's SwipeBackFragment for this project:
 * attachToSwipeBack wraps the page's view so that dragging it from the left edge past a threshold (or flinging it
 * right) pops the page; while dragging, the page below shows behind it, shifted by the parallax offset.
 */
public class SwipeBackFragment extends SupportFragment {

    /** Share of the width the page must be dragged to be closed on release. */
    private static final float CLOSE_THRESHOLD = 0.3f;

    private float mParallaxOffset = 0.33f;

    /** How far (share of the width) the page below lags behind while dragging: 0 none, 1 fully. */
    public void setParallaxOffset(float offset) {
        mParallaxOffset = offset;
    }

    /** Returns the layout to give back from onCreateView instead of view. */
    public View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper mHelper;
        private Fragment mPre;
        private boolean mClosing;

        SwipeBackLayout(Context context) {
            super(context);
            mHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return false; // only drags that start at the left edge
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    ISupportFragment pre = getPreFragment();
                    if (getChildCount() > 0 && pre != null) {
                        mPre = (Fragment) pre;
                        if (mPre.getView() != null) mPre.getView().setVisibility(VISIBLE);
                        mHelper.captureChildView(getChildAt(0), pointerId);
                    }
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                    if (mPre != null && mPre.getView() != null) {
                        mPre.getView().setTranslationX(-mParallaxOffset * (getWidth() - left));
                    }
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    float flingVelocity = getResources().getDisplayMetrics().density * 1000;
                    mClosing = xvel > flingVelocity || (xvel >= 0 && child.getLeft() > getWidth() * CLOSE_THRESHOLD);
                    mHelper.settleCapturedViewAt(mClosing ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    if (state != ViewDragHelper.STATE_IDLE || mPre == null) return;
                    View preView = mPre.getView();
                    if (preView != null) {
                        preView.setTranslationX(0);
                        if (!mClosing && mPre.isHidden()) preView.setVisibility(GONE);
                    }
                    mPre = null;
                    if (mClosing) {
                        mClosing = false;
                        pop();
                        View content = getChildAt(0);
                        if (content != null) ViewCompat.offsetLeftAndRight(content, -content.getLeft());
                    }
                }
            });
            mHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return mHelper.shouldInterceptTouchEvent(ev);
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                mHelper.processTouchEvent(event);
            } catch (RuntimeException ignored) {
                // a lost pointer id; the drag simply ends
            }
            return true;
        }

        @Override
        public void computeScroll() {
            if (mHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}

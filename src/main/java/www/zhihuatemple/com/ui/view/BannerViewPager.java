/*
 * Keeps a ViewPager's horizontal swipes from being taken by its parent. The touch state is the
 * down point, recorded on ACTION_DOWN and compared on each ACTION_MOVE; the parent gets back the
 * right to intercept on up or cancel.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 放在下拉刷新头部里的轮播 ViewPager: 手指按下后不让父控件拦截, 横向滑动留给自己;
 * 明显的竖向拖动再交还给父控件 (下拉刷新)。
 */
public class BannerViewPager extends ViewPager {

    private float mDownX;

    private float mDownY;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Blocking the parent at the down event keeps it from taking the gesture
                    // before its direction is known.
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distances are measured from the down point, not from the last move: dx 30
                    // with dy 10 keeps the gesture, dx 5 with dy 20 lets the parent intercept, and
                    // a tie stays with the pager.
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // 竖向为主的拖动交给父控件
                    parent.requestDisallowInterceptTouchEvent(dx >= dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

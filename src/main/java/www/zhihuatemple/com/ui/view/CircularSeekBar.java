/*
 * Draws a ring with a clockwise progress arc starting at twelve o'clock, plus a thumb dot at the
 * arc's end while enabled, and lets the user drag the thumb to set progress. onSizeChanged
 * computes the square drawing rectangle, and onDraw turns mProgress/mMax into a sweep angle.
 * onTouchEvent passes touch points to moveTo, which turns the angle back into progress and calls
 * setProgress. The view raises no callback of its own; progress set by dragging is only stored and
 * redrawn.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import www.zhihuatemple.com.R;

/**
 * 圆形进度条: 灰色圆环上从正上方顺时针画出进度弧。可用 (enabled) 时显示拖动圆点并可拖动;
 * lock 打开时拖过顶端不会从最大值跳到 0 (或反之), 而是停在端点。
 */
public class CircularSeekBar extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final float mStrokeWidth;
    private final float mThumbRadius;

    /**
     * mMax stays above zero because setMax ignores non-positive values, so onDraw's division by
     * mMax never divides by zero.
     */
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * Lock is on by default; see moveTo for how it pins the ends.
     */
    private boolean mLockEnabled = true;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = getResources().getDimension(R.dimen.view_circle_stroke);
        mThumbRadius = getResources().getDimension(R.dimen.view_circle_thumb);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth);
        mCirclePaint.setColor(ContextCompat.getColor(context, R.color.view_circle_normal));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.view_circle_progress));
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(mProgressPaint.getColor());
    }

    /**
     * Non-positive values are ignored. A smaller max pulls the current progress down to it, so
     * progress 80 with setMax(50) becomes 50.
     */
    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            if (mProgress > max) {
                mProgress = max;
            }
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamps into 0..mMax, so setProgress(-5) gives 0 and setProgress(150) with max 100 gives
        // 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    public void setLockEnabled(boolean lockEnabled) {
        mLockEnabled = lockEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the smaller padded side minus the larger of half the stroke and the
        // thumb radius, so neither the ring nor the thumb is clipped at the edge. For a 200x200
        // view with no padding, stroke 10 and thumb 12, r = 100 - 12 = 88.
        float r = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - Math.max(mStrokeWidth / 2, mThumbRadius);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped before layout, or when padding and thumb leave no room, because the
        // rectangle then has zero or negative width.
        if (mRect.width() <= 0) {
            return;
        }
        // Progress 25 of 100 gives a 90 degree sweep.
        float sweep = 360f * mProgress / mMax;
        canvas.drawOval(mRect, mCirclePaint);
        // A start angle of -90 puts zero at the top, because Canvas angles start at three o'clock
        // and grow clockwise.
        canvas.drawArc(mRect, -90, sweep, false, mProgressPaint);
        if (isEnabled()) {
            // The sweep is shifted back by 90 degrees into Canvas angles, where y grows downward.
            // At sweep 90 the angle is 0, so the thumb sits at the right edge of the ring.
            double angle = Math.toRadians(sweep - 90);
            float r = mRect.width() / 2;
            canvas.drawCircle(mRect.centerX() + (float) (r * Math.cos(angle)), mRect.centerY() + (float) (r * Math.sin(angle)),
                    mThumbRadius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops parents such as scrolling containers from taking over the gesture
                    // while the thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are consumed without changing progress, so the value from the last
                // move stands.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 触点角度 (正上方为 0, 顺时针) 换算成进度。
     */
    private void moveTo(float x, float y) {
        // atan2 gets dx and the upward dy, so 0 degrees is straight up and angles grow clockwise.
        // A point right of centre gives 90; a point left of centre gives -90, which wraps below to
        // 270.
        double deg = Math.toDegrees(Math.atan2(x - mRect.centerX(), mRect.centerY() - y));
        if (deg < 0) {
            deg += 360;
        }
        // With max 100, 90 degrees rounds to progress 25 and 359 degrees rounds to 100.
        int progress = (int) Math.round(deg / 360 * mMax);
        if (mLockEnabled) {
            // With lock on, a jump across the top from the last quarter into the first pins
            // progress at max, and the reverse jump pins it at 0. With max 100 the bounds are 75
            // and 25, so progress 90 dragged to an angle worth 5 becomes 100.
            if (mProgress > mMax * 3 / 4 && progress < mMax / 4) {
                progress = mMax;
            } else if (mProgress < mMax / 4 && progress > mMax * 3 / 4) {
                progress = 0;
            }
        }
        if (progress != mProgress) {
            setProgress(progress);
        }
    }
}

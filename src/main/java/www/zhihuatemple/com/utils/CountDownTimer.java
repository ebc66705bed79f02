/*
 * Schedules a Runnable on a main-looper Handler at fixed offsets from the start time, counting
 * steps rather than measuring elapsed time, so a late tick does not shift the later ones.
 */
package www.zhihuatemple.com.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时（验证码按钮用）：start() 后立即 onTick(总时长)，之后每隔 countDownInterval 一次，
 * 剩余时间到 0 时 onFinish()。回调都在主线程；再次 start() 从头开始
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private int steps;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For 60000 ms in steps of 1000, step 0 reports 60000 and step 59 reports 1000. Step
            // 60 has nothing left and calls onFinish.
            long elapsed = Math.min(steps * countDownInterval, millisInFuture);
            long left = millisInFuture - elapsed;
            if (left <= 0) {
                onFinish();
                return;
            }
            onTick(left);
            steps++;
            // Targets startTime plus whole steps, capped at millisInFuture, so the last wait ends
            // exactly at the finish time even when the total is not a multiple of the interval.
            handler.postAtTime(this, startTime + Math.min(steps * countDownInterval, millisInFuture));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        // A zero or negative interval becomes the full duration, which gives one tick and then the
        // finish.
        this.countDownInterval = countDownInterval > 0 ? countDownInterval : millisInFuture;
    }

    public final CountDownTimer start() {
        // Removing pending callbacks first means a restart never leaves a second chain of ticks
        // running.
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        steps = 0;
        handler.post(tick);
        return this;
    }

    /** @param millisUntilFinished 剩余毫秒 */
    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}

package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可拖动的圆形进度条: {@link CircularSeekBar} 加上拖动回调 {@link OnSeekBarChangeListener}。
 */
public class CircleSeekBar extends CircularSeekBar {

    private OnSeekBarChangeListener mListener;

    public CircleSeekBar(Context context) {
        super(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onTrackingStarted() {
        if (mListener != null) {
            mListener.onStartTrackingTouch();
        }
    }

    @Override
    protected void onTrackingProgress(int progress) {
        if (mListener != null) {
            mListener.onProgressChanged(progress);
        }
    }

    @Override
    protected void onTrackingStopped() {
        if (mListener != null) {
            mListener.onStopTrackingTouch();
        }
    }

    public interface OnSeekBarChangeListener {

        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}

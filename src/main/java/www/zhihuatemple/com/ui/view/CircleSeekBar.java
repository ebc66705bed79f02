/*
 * Declares only a nested callback interface for drag events: progress changed, touch started and
 * touch stopped.
 */
package www.zhihuatemple.com.ui.view;

/**
 * 圆形进度条的拖动回调 {@link OnSeekBarChangeListener} (播放页的 CircleSeekBarOnChangeListener 实现它)。
 */
public class CircleSeekBar {

    public interface OnSeekBarChangeListener {

        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}

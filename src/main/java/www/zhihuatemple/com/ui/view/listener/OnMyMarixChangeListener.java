package www.zhihuatemple.com.ui.view.listener;

import android.graphics.PointF;

/**
 * 导览图（MyMarixImg）被拖动或缩放时的回调，用于让地图上的标记跟着移动
 */
public interface OnMyMarixChangeListener {

    /**
     * 拖动了一步
     *
     * @param nowMapCenter 地图中心现在的位置
     */
    void resetMove(PointF nowMapCenter);

    /**
     * 缩放了一步
     *
     * @param nowMapCenter 地图中心现在的位置
     * @param stepScale    这一步的缩放比（新比例 / 旧比例）
     */
    void restScale(PointF nowMapCenter, float stepScale);

    /**
     * 地图第一次摆放好时的位置
     */
    void onViewFirstLocation(int width, int height, PointF centerPoint, PointF mapCenter, float scale);
}

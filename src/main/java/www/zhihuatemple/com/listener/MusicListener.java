package www.zhihuatemple.com.listener;

import www.zhihuatemple.com.orm.MusicResp;

/**
 * 音乐服务通知播放界面的回调
 */
public interface MusicListener {

    /**
     * 当前曲目（开始播放、切换曲目、播放状态或模式改变时）；在主线程调用
     *
     * @param progressPercent 播放进度，0..1
     * @param playState       0 播放中，2 未播放（初始）
     * @param playMode        0 列表顺序，1 单曲循环
     */
    void initPlayMusicListener(MusicResp resp, float progressPercent, String totalTime, String currentTime,
                               int playState, int playMode);

    /**
     * 播放进度（可在任意线程调用）
     *
     * @param progressPercent 0..1
     */
    void setProgressBarListener(float progressPercent, String currentPosition);
}

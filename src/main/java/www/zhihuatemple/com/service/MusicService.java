/*
 * Plays a list of MusicResp entries through one MediaPlayer at a time. Each track change releases
 * the old player and prepares a new one asynchronously, and playback begins in the prepared
 * callback. Player callbacks are moved to the main thread and dropped if they come from a player
 * that has been replaced. While a track plays, a main-thread Handler polls the position every half
 * second for the MusicListener. The playback controls do nothing until initResource supplies a
 * non-empty list.
 */
package www.zhihuatemple.com.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.listener.MusicListener;
import www.zhihuatemple.com.orm.MusicResp;
import www.zhihuatemple.com.utils.MusicUtils;

/**
 * 音乐播放服务（MainActivity.musicService）：用 MediaPlayer 播放一组 MusicResp，
 * 在主线程通过 MusicListener 通知播放界面。
 */
public class MusicService {
    public static final int STATE_PLAYING = 0;  //播放中
    public static final int STATE_IDLE = 2;     //未播放（初始/暂停/停止/准备中）：播放界面只认 0 和 2

    public static final int MODE_LIST = 0;      //列表顺序播放
    public static final int MODE_ONE = 1;       //单曲循环

    private static final long PROGRESS_INTERVAL = 500L;

    private final Context context;
    /**
     * Bound to the main looper, so progressTask and every runnable posted through runOnMain run on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * True only after onPrepared has run for the current player; it gates stop() and resume, which
     * MediaPlayer rejects while idle or still preparing.
     */
    private boolean prepared;
    private List<MusicResp> list = new ArrayList<>();
    private int curIndex;
    private int play_state = STATE_IDLE;
    private int play_mode = MODE_LIST;
    private MusicListener musicListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop: once the player is paused, stopped or released, the task returns
            // without rescheduling itself.
            if (mediaPlayer == null || play_state != STATE_PLAYING) return;
            if (musicListener != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Example: position 30000 ms of 120000 gives 0.25; a duration that is not positive
                // gives 0, and min caps any overshoot at 1.
                float percent = duration > 0 ? Math.min(1f, (float) position / duration) : 0f;
                musicListener.setProgressBarListener(percent, MusicUtils.getTimeStrByMils(position));
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MusicService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 设置播放列表并开始播放第 curIndex 首
     */
    public void initResource(List<MusicResp> list, int curIndex) {
        // A null list becomes an empty one, so the isEmpty checks in nextMusic, previewMusic and
        // playCurrent never see null.
        this.list = list != null ? list : new ArrayList<MusicResp>();
        this.curIndex = curIndex;
        playCurrent();
    }

    public void setMusicListener(MusicListener listener) {
        this.musicListener = listener;
    }

    /**
     * @return 0 播放中，2 未播放（含暂停）
     */
    public int getPlay_state() {
        return play_state;
    }

    /**
     * 播放/暂停切换；未播放时从当前曲目开始播放
     */
    public void setPlay_state() {
        // There are four cases. Playing pauses, paused resumes, and no player starts the current
        // track. A player that is still preparing matches no branch and starts on its own in
        // onPrepared.
        if (play_state == STATE_PLAYING) {
            if (mediaPlayer != null) mediaPlayer.pause();
            play_state = STATE_IDLE;
            handler.removeCallbacks(progressTask);
        } else if (mediaPlayer != null && prepared) {
            //暂停中：继续播放
            mediaPlayer.start();
            play_state = STATE_PLAYING;
            startProgress();
        } else if (mediaPlayer == null) {
            //已停止或从未开始：重新播放当前曲目（准备中则等待）
            playCurrent();
        }
    }

    /**
     * @param play_mode 0 列表顺序，1 单曲循环
     */
    public void setPlay_mode(int play_mode) {
        // Read only when a track completes and when the listener is told about a new track;
        // changing the mode sends no callback.
        this.play_mode = play_mode;
    }

    public void nextMusic() {
        if (list.isEmpty()) return;
        curIndex = (curIndex + 1) % list.size();
        playCurrent();
    }

    public void previewMusic() {
        if (list.isEmpty()) return;
        // Adding size keeps the left side non-negative, because Java's % keeps the sign: with 3
        // tracks, index 0 becomes (0 - 1 + 3) % 3 = 2.
        curIndex = (curIndex - 1 + list.size()) % list.size();
        playCurrent();
    }

    /**
     * 停止并释放播放器
     */
    public void stopMediaPlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                // stop() is valid only after preparation; any exception is logged so that release
                // still runs.
                if (prepared) mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Clearing the field makes pending callbacks from this player fail their identity
            // check and do nothing.
            mediaPlayer = null;
        }
        prepared = false;
        play_state = STATE_IDLE;
    }

    /**
     * 播放当前曲目：准备完成后开始播放并通知界面
     */
    private void playCurrent() {
        // Releases any previous player first, so at most one player exists and callbacks from the
        // old one become stale.
        stopMediaPlayer();
        if (list.isEmpty()) return;
        if (curIndex < 0 || curIndex >= list.size()) curIndex = 0;
        final MusicResp resp = list.get(curIndex);
        if (resp == null || resp.getMusic_url() == null) return;

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mp != mediaPlayer) return;
                        prepared = true;
                        mp.start();
                        play_state = STATE_PLAYING;
                        int duration = mp.getDuration();
                        // Falls back to the entry's own time text when the player reports no
                        // positive duration, as it does for streams of unknown length.
                        String total = duration > 0 ? MusicUtils.getTimeStrByMils(duration) : resp.getTime();
                        if (musicListener != null) {
                            musicListener.initPlayMusicListener(resp, 0f, total, MusicUtils.getTimeStrByMils(0), play_state, play_mode);
                        }
                        startProgress();
                    }
                });
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mp != mediaPlayer) return;
                        //按播放模式继续：单曲循环重播当前，列表顺序播放下一首（到末尾回到第一首）
                        if (play_mode == MODE_ONE) {
                            playCurrent();
                        } else {
                            nextMusic();
                        }
                    }
                });
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) stopMediaPlayer();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would move on to another track.
                return true;
            }
        });
        try {
            player.setDataSource(resp.getMusic_url());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopMediaPlayer();
        }
    }

    private void startProgress() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}

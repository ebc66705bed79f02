/*
 * A playback screen for one track out of a list passed in the arguments. It hands the list and the
 * start index to the activity's music service, then shows what the service reports back: track,
 * cover, times, circular progress, play state and loop mode. onActivityCreated must run its steps
 * in order: bind the views, read the arguments, start the media, then register a settings observer
 * that keeps the volume seek bar in step with the music-stream volume. Button clicks go to the
 * service. onDestroy detaches the observer and the service listener, and onSupportInvisible stops
 * the player.
 */
package www.zhihuatemple.com.ui.fragment.first;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.listener.MusicListener;
import www.zhihuatemple.com.orm.MusicResp;
import www.zhihuatemple.com.service.MusicService;
import www.zhihuatemple.com.ui.view.CircleSeekBar;
import www.zhihuatemple.com.ui.view.CircularSeekBar;
import www.zhihuatemple.com.utils.GlideUtils;

public class MusicListenerFargment extends BaseBackFragment implements View.OnClickListener {

    private ImageView img_music_volume_down;
    private ImageView img_music_volume_up;
    private ImageView img_cover;
    private TextView tv_music_name;
    private TextView tv_music_total_time;
    private TextView tv_music_current_time;
    private TextView tv_pre;
    private TextView tv_next;
    private TextView tv_play;

    private TextView tv_music_play_all;
    private TextView tv_music_play_one;

    private SeekBar seekBar;
    /**
     * Track list shown by this screen. It is replaced by the "music" parcelable list from the
     * arguments, and initMedia indexes it with curIndex, so it must be non-empty with curIndex in
     * range.
     */
    private List<MusicResp> orms = new ArrayList<>();

    private CircularSeekBar mCircularProgress;
    private RelativeLayout rl_center;

    /**
     * Kept in a field so the same instance that was registered can be unregistered in onDestroy.
     */
    private SettingsContentObserver mSettingsContentObserver;
    //当前播放对象位置
    private int curIndex;
    private static final String TAG = "circleBar";

    /**
     * The bundle is expected to carry a parcelable ArrayList under "music" and an int under
     * "curIndex"; both are read in onActivityCreated.
     */
    public static MusicListenerFargment newInstance(Bundle bundle) {
        MusicListenerFargment fragment = new MusicListenerFargment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the layout and toolbar are set up here; the widgets are bound later in
        // onActivityCreated through getView.
        View view = inflater.inflate(R.layout.fragment_first_music_listener, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        // Returning the swipe-back wrapper lets a swipe gesture close the screen; getView later
        // returns this wrapper, and findViewById searches inside it.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // Must come before initMedia, which writes into tv_music_name, img_cover and the time
        // views bound here.
        initView(view);

        Bundle args = getArguments();
        if (args != null && args.containsKey("music")) {
            orms = args.getParcelableArrayList("music");
        }
        if (args != null && args.containsKey("curIndex")) {
            curIndex = args.getInt("curIndex");
        }

        // Runs after the arguments are read, because it indexes orms with curIndex.
        initMedia();
        //注册音量监听
        registerVolumeChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁
        unregisterVolumeChangeReceiver();
        // Clearing the listener stops the service from calling back into the views of a destroyed
        // fragment.
        if (mainActivity.musicService != null) {
            mainActivity.musicService.setMusicListener(null);
        }
    }

    /**
     * Fills the name, cover, total time and "00:00" from the selected entry before the service
     * reports anything. If the activity has no service yet, it returns here, so the screen stays
     * static and no listener is registered. Otherwise it loads the list into the service and
     * subscribes to its callbacks.
     */
    private void initMedia() {
        tv_music_name.setText(orms.get(curIndex).getName());
        GlideUtils.getInstance().LoadContextCircleBitmap(_mActivity, orms.get(curIndex).getCover(), img_cover);
        tv_music_total_time.setText(orms.get(curIndex).getTime());
        tv_music_current_time.setText("00:00");

        // mainActivity is set only here, yet onClick, onDestroy and onSupportInvisible dereference
        // it, so they rely on initMedia having run first.
        mainActivity = (MainActivity) getActivity();

        if (mainActivity.musicService == null) {
            return;
        }
        mainActivity.musicService.initResource(orms, curIndex);

        mainActivity.musicService.setMusicListener(new MusicListener() {

            @Override
            public void initPlayMusicListener(MusicResp resp, float progressPercent, String totalTime, String currentTime, int playState, int playMode) {
                // A full refresh: the track changed or the state must be redrawn. initViewUI sets
                // most views directly, so this callback has to arrive on the UI thread.
                initViewUI(resp, progressPercent, totalTime, currentTime, playState, playMode);
            }

            @Override
            public void setProgressBarListener(float progressPercent, String currentPosition) {
                // The periodic tick updates only the elapsed-time text and the ring; both helpers
                // post their work to the UI thread.
                initCurrentPostion(currentPosition);
                initProgressBar(progressPercent);
            }

        });
    }

    private void initCurrentPostion(final String currentPosition) {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_music_current_time.setText(currentPosition);
            }
        });
    }

    /**
     * Redraws the whole player from one callback. Only the progress ring goes through
     * runOnUiThread; the mode, times, play button, name and cover are set on the calling thread.
     */
    private void initViewUI(MusicResp resp, float progressPercent, String totalTime, String currentTime, int playState, int play_mode) {
        initPlayMode(play_mode);
        initCurrentAllPosition(currentTime, totalTime);
        initProgressBar(progressPercent);
        initPlayStates(playState);

        tv_music_name.setText(resp.getName());
        GlideUtils.getInstance().LoadContextCircleBitmap(_mActivity, resp.getCover(), img_cover);
    }

    //播放状态
    private void initPlayStates(int playState) {
        // Only idle and playing change the button; any other state value leaves tv_play's selected
        // state unchanged.
        if (playState == MusicService.STATE_IDLE) {
            //初始状态
            tv_play.setSelected(false);
        } else if (playState == MusicService.STATE_PLAYING) {
            //播放状态
            tv_play.setSelected(true);
        }

    }

    /**
     * Used after a play toggle, to read back the state the service switched to.
     */
    private void initPlayStates() {
        int playState = mainActivity.musicService.getPlay_state();
        initPlayStates(playState);
    }

    private void initProgressBar(final float progressPercent) {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fraction is scaled to the ring's 0 to 100 range set in initView, and the int
                // cast truncates: 0.375 becomes 37.5, which becomes 37.
                mCircularProgress.setProgress((int) (progressPercent * 100));
            }
        });
    }

    private void initCurrentAllPosition(String currentTime, String totalTime) {
        tv_music_current_time.setText(currentTime);
        tv_music_total_time.setText(totalTime);
    }

    //循环模式
    private void initPlayMode(int play_mode) {
        // Exactly one of the two mode buttons is selected; an unknown mode value leaves both as
        // they were.
        if (play_mode == MusicService.MODE_LIST) {
            //顺序播放
            tv_music_play_one.setSelected(false);
            tv_music_play_all.setSelected(true);
        } else if (play_mode == MusicService.MODE_ONE) {
            tv_music_play_one.setSelected(true);
            tv_music_play_all.setSelected(false);
        }
    }

    private MainActivity mainActivity;

    private void initView(View view) {
        initNonHomeToolBar(view, false, false, R.string.music_list, null);

        // Final so that the seek bar listener below can set the volume through it.
        final AudioManager am = (AudioManager) _mActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekBar = (SeekBar) view.findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser guard is needed because the settings observer also calls
                // setProgress. Without it, every external volume change would be written back to
                // the stream.
                if (fromUser) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });

        tv_music_name = (TextView) view.findViewById(R.id.tv_music_name);
        tv_music_total_time = (TextView) view.findViewById(R.id.tv_music_total_time);
        tv_music_current_time = (TextView) view.findViewById(R.id.tv_music_current_time);
        tv_pre = (TextView) view.findViewById(R.id.tv_pre);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_play = (TextView) view.findViewById(R.id.tv_play);
        tv_music_play_all = (TextView) view.findViewById(R.id.tv_music_play_all);
        tv_music_play_one = (TextView) view.findViewById(R.id.tv_music_play_one);
        img_music_volume_down = (ImageView) view.findViewById(R.id.img_music_volume_down);
        img_music_volume_up = (ImageView) view.findViewById(R.id.img_music_volume_up);

        img_cover = (ImageView) view.findViewById(R.id.img_cover);
        tv_play.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        tv_music_play_all.setOnClickListener(this);
        tv_music_play_one.setOnClickListener(this);

        // The range matches the stream's own steps, so progress equals volume: with a maximum of
        // 15, progress 7 sets volume 7.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);

        // The ring only displays progress: its maximum is 100 to match the percent scaling, and it
        // is disabled and not clickable, so the user cannot seek with it.
        mCircularProgress = (CircularSeekBar) view.findViewById(R.id.song_progress_circular);
        mCircularProgress.setMax(100);
        mCircularProgress.setCircleColor(Color.parseColor("#988d8d"));
        mCircularProgress.setCircleProgressColor(Color.parseColor("#c52517"));
        mCircularProgress.setLockEnabled(false);
        //设置不可点击
        mCircularProgress.setEnabled(false);
        mCircularProgress.setClickable(false);

    }

    @Override
    public void onClick(View v) {
        // Mode buttons set the service mode and redraw the selection right away rather than
        // waiting for a callback.
        if (v == tv_music_play_all) {
            mainActivity.musicService.setPlay_mode(MusicService.MODE_LIST);
            initPlayMode(MusicService.MODE_LIST);
        } else if (v == tv_music_play_one) {
            mainActivity.musicService.setPlay_mode(MusicService.MODE_ONE);
            initPlayMode(MusicService.MODE_ONE);
        } else if (v == tv_next) {
            // Next and previous leave the redraw to the service's initPlayMusicListener callback.
            mainActivity.musicService.nextMusic();
        } else if (v == tv_pre) {
            mainActivity.musicService.previewMusic();
        } else if (v == tv_play) {
            // Toggles the service state, then reads the new state back to set the play button.
            mainActivity.musicService.setPlay_state();
            //初始化按钮状态
            initPlayStates();
        }
    }


    /**
     * Only logs each progress and touch event under TAG; it changes no state.
     */
    private class CircleSeekBarOnChangeListener implements CircleSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(int progress) {
            Log.d(TAG, "onProgressChanged progress = " + progress);
        }

        @Override
        public void onStartTrackingTouch() {
            Log.d(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch() {
            Log.d(TAG, "onStopTrackingTouch");
        }

    }

    /**
     * 监听音量改变
     */
    private void registerVolumeChangeReceiver() {
        // The Handler is made on the thread running onActivityCreated, so onChange is delivered
        // there and may touch seekBar. With descendants set to true, a change to any system
        // setting under this URI triggers the observer.
        mSettingsContentObserver = new SettingsContentObserver(_mActivity, new Handler());
        _mActivity.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver() {
        // Unregisters through the same application-context resolver that was used to register.
        _mActivity.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The music volume is re-read on every notification, whichever setting changed.
            // Setting the bar from here counts as fromUser false, so the volume is not written
            // back.
            int currVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            System.out.println("currVolume:" + currVolume);
            seekBar.setProgress(currVolume);
        }
    }


    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // The player stops whenever this screen stops being visible, not only when it is
        // destroyed.
        mainActivity.musicService.stopMediaPlayer();
    }

}

/*
 * Tests the buildings and music pages of the first tab and the player reached through the music
 * list, starting the app with startOnFirstTab and checking screens against backend answers fetched
 * through post. Before any track plays, the player test registers every track URL with
 * ShadowMediaPlayer, giving each a 125000 ms length; time then moves on by idling the main looper
 * for set spans, which drives the progress display, track ends and mode changes. player() reads
 * the mediaPlayer field of the activity's musicService to follow whichever MediaPlayer is current.
 */
package www.zhihuatemple.com.first;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import me.yokeyword.fragmentation.SupportFragment;
import www.zhihuatemple.com.MainActivity;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.TestEnv;
import www.zhihuatemple.com.ui.fragment.first.BuildingFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicFargment;
import www.zhihuatemple.com.ui.fragment.first.MusicListFragment;
import www.zhihuatemple.com.ui.fragment.first.MusicListenerFargment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.zhihuatemple.com.TestEnv.waitFor;
import static www.zhihuatemple.com.first.Tab1Steps.*;

/** Tab 1, buildings and music: the two pages, the music list and the player, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class Tab1MusicTest {

    /**
     * 125000 ms is 125 s, 2 min 5 s, shown in the player as 02:05.
     */
    private static final int DURATION = 125000;

    @ClassRule
    public static final TestEnv.Backend backend = new TestEnv.Backend();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void buildingsPageShowsNameBannerAndHtmlWithoutListenButton() throws Exception {
        // Page tab 1 is the buildings page; tab 2 is the music page.
        View v = openPage(1, BuildingFragment.class).getView();
        JsonObject d = post("/api/v1/artcile/detailv", "type", "building").getAsJsonObject("data");
        waitFor("building name", () -> d.get("name").getAsString().equals(text(v, R.id.tv_name)));
        assertPage(v, d);
        // Only the music page offers the listen button.
        assertEquals(View.GONE, v.findViewById(R.id.tv_listener_music).getVisibility());
    }

    @Test
    public void musicPageListensThroughTheListIntoThePlayer() throws Exception {
        View v = openPage(2, MusicFargment.class).getView();
        JsonObject d = post("/api/v1/artcile/detailv", "type", "music").getAsJsonObject("data");
        waitFor("music page name", () -> d.get("name").getAsString().equals(text(v, R.id.tv_name)));
        assertPage(v, d);
        ViewPager banner = v.findViewById(R.id.vp);
        waitFor("the banner's next picture", () -> banner.getCurrentItem() == 1); // it turns by itself

        v.findViewById(R.id.tv_listener_music).performClick();
        RecyclerView grid = waitForFragment(activity, MusicListFragment.class).getView().findViewById(R.id.recycler_view_test_rv);
        JsonArray music = post("/api/v1/music/list", "page_idx", "0").getAsJsonArray("data");
        // One laid-out row per track of page 0, so every track must fit on screen.
        waitFor("music grid rows", () -> grid.getChildCount() == music.size());
        for (int i = 0; i < music.size(); i++) {
            String url = music.get(i).getAsJsonObject().get("music_url").getAsString();
            // The media info gives this URL a 125000 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
            assertEquals(name(music, i), text(grid.getChildAt(i), R.id.tv_name));
        }
        // Plays the second track, index 1.
        grid.getChildAt(1).performClick();
        View p = waitForFragment(activity, MusicListenerFargment.class).getView();
        waitFor("player playing", () -> p.findViewById(R.id.tv_play).isSelected());
        assertEquals(name(music, 1), text(p, R.id.tv_music_name));
        assertEquals("02:05", text(p, R.id.tv_music_total_time));
        // List mode is selected when the player opens.
        assertTrue(p.findViewById(R.id.tv_music_play_all).isSelected());
        MediaPlayer player = player();
        assertEquals(DataSource.toDataSource(music.get(1).getAsJsonObject().get("music_url").getAsString()), shadowOf(player).getDataSource());

        // progress and times
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25000));
        // After 25000 ms of 125000 the time reads 00:25 and the circle's progress is 25/125 of
        // 100, that is 20.
        assertEquals("00:25", text(p, R.id.tv_music_current_time));
        assertEquals(20, (int) ReflectionHelpers.getField(p.findViewById(R.id.song_progress_circular), "mProgress"));

        // pause and play again
        p.findViewById(R.id.tv_play).performClick();
        // One tap pauses both the button state and the player; a second resumes both.
        assertFalse(p.findViewById(R.id.tv_play).isSelected());
        assertFalse(player.isPlaying());
        p.findViewById(R.id.tv_play).performClick();
        assertTrue(p.findViewById(R.id.tv_play).isSelected());
        assertTrue(player.isPlaying());

        // next, previous (wrapping round the list)
        p.findViewById(R.id.tv_next).performClick();
        // Next moves from track 1 to track 2; two taps on previous then go 2 to 1 to 0.
        waitFor("third piece in the player", () -> name(music, 2).equals(text(p, R.id.tv_music_name)));
        p.findViewById(R.id.tv_pre).performClick();
        p.findViewById(R.id.tv_pre).performClick();
        waitFor("first piece in the player", () -> name(music, 0).equals(text(p, R.id.tv_music_name)));

        // repeat one plays the same piece again at its end; list mode goes on to the next
        p.findViewById(R.id.tv_music_play_one).performClick();
        assertTrue(p.findViewById(R.id.tv_music_play_one).isSelected());
        assertFalse(p.findViewById(R.id.tv_music_play_all).isSelected());
        // The reference lets the check below see that repeat-one builds a new MediaPlayer for the
        // same track.
        MediaPlayer first = player();
        // Idling 1000 ms past the track's length makes sure its end has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 1000));
        assertTrue(player() != first && player().isPlaying());
        assertEquals(name(music, 0), text(p, R.id.tv_music_name));
        p.findViewById(R.id.tv_music_play_all).performClick();
        // In list mode the end of track 0 moves on to track 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 1000));
        assertEquals(name(music, 1), text(p, R.id.tv_music_name));

        // the volume bar follows the system music volume
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The new volume is set and the settings URI notified, and the seek bar must follow to 3.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle();
        assertEquals(3, ((SeekBar) p.findViewById(R.id.seek)).getProgress());

        // leaving the page stops the music
        MediaPlayer last = player();
        // Going back to the list stops the music: the service field is cleared and the old player
        // reaches END.
        activity.onBackPressed();
        waitForFragment(activity, MusicListFragment.class);
        assertNull(player());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());

        // closing the app ends the music page's banner thread
        int running = TestEnv.threadsOf(MusicFargment.class);
        controller.destroy();
        waitFor("the banner thread to end", () -> TestEnv.threadsOf(MusicFargment.class) == running - 1);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app on the first tab and taps the given page tab. */
    private SupportFragment openPage(int tab, Class<? extends SupportFragment> type) {
        controller = startOnFirstTab();
        activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        return waitForFragment(activity, type);
    }

    private static void assertPage(View v, JsonObject d) {
        assertEquals(d.getAsJsonArray("focus").size(), ((ViewGroup) v.findViewById(R.id.viewGroup_hom_viewpager)).getChildCount());
        String html = shadowOf((WebView) v.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(d.get("detail").getAsString()));
    }

    private MediaPlayer player() {
        // Follows whatever player the service holds now, null once the music has stopped.
        return ReflectionHelpers.getField(activity.musicService, "mediaPlayer");
    }

    private static String name(JsonArray list, int i) {
        return list.get(i).getAsJsonObject().get("name").getAsString();
    }
}

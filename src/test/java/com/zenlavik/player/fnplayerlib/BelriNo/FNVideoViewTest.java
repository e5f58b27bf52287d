/*
 * Plays a file through FNVideoView on Robolectric's shadow MediaPlayer, moving time by idling the
 * main looper. The listener records event names in the order first heard, so the tests check which
 * events happen and in what first order, not how often. One test follows a normal view with an
 * FNVideoController to completion; the other shows that pausing a live view stops it instead.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FNVideoViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private File clip;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Media info is keyed by data source, so the clip is registered under the Uri of the same
        // file the view opens.
        clip = folder.newFile("clip.mp4");
        // The host's player: a 3 s clip, prepared after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    private FNVideoView view(boolean live) {
        FNVideoView view = new FNVideoView(activity, live);
        view.setOnFNVideoViewListener(new OnFNVideoViewListener() {
            public void onTimeChange(FNVideoView player, long currentTime, long playTime) { hear("time"); }
            public void onCompletion(FNVideoView player) { hear("completion"); }
            public void onPause(FNVideoView player) { hear("pause"); }
            public void onPlaying(FNVideoView player) { hear("playing"); }
            public void onStop(FNVideoView player) { hear("stop"); }
            public void onError(FNVideoView player) { hear("error"); }
        });
        activity.setContentView(view);
        return view;
    }

    // Events in the order first heard.
    private void hear(String event) {
        // Keeps only the first occurrence, so repeated time ticks count once.
        if (!heard.contains(event)) heard.add(event);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAFileWithTheControllerShowingTheTime() {
        FNVideoView view = view(false);
        FNVideoController controller = new FNVideoController(activity);
        view.setVideoController(controller);

        view.setVideoPath(clip.getPath());
        // Setting a path without playing leaves the play button visible.
        assertEquals(View.VISIBLE, controller.playButton.getVisibility());
        view.play();
        // The player prepares at 100 ms, so after 2500 ms about 2400 ms have played: the time
        // shows 00:00:02, the 3000 ms duration 00:00:03, and the seek bar's maximum is 3, counting
        // seconds.
        idle(2500);
        assertTrue(view.isPlaying());
        assertEquals("00:00:02", controller.currentTimeText.getText().toString());
        assertEquals("00:00:03", controller.durationText.getText().toString());
        assertEquals(3, controller.seekBar.getMax());
        assertEquals(View.VISIBLE, controller.controlBar.getVisibility());
        assertTrue(controller.playing);

        // Another 1000 ms passes the end at 3100 ms; on completion the controller clears playing,
        // hides the control bar and resets the time to 00:00:00.
        idle(1000);
        assertEquals(List.of("playing", "time", "completion"), heard);
        assertFalse(view.isPlaying());
        assertFalse(controller.playing);
        assertEquals(View.GONE, controller.controlBar.getVisibility());
        assertEquals("00:00:00", controller.currentTimeText.getText().toString());
    }

    @Test
    public void pausingALiveVideoStopsIt() {
        FNVideoView view = view(true);
        view.play(clip.getPath());
        idle(1500);

        // For a live view, pause ends in STATE_IDLE with a stop event and no pause event; idle(0)
        // runs the posted work before the checks.
        view.pause();
        idle(0);
        assertFalse(view.isPlaying());
        assertEquals(FNVideoView.STATE_IDLE, view.getCurrentState());
        assertEquals(List.of("playing", "time", "stop"), heard);
    }
}

/*
 * Plays a file through FNVRVideoView on Robolectric's shadow MediaPlayer, idling the main looper
 * to move time. The listener records the first occurrence of each event, keeps the last reported
 * position and checks that each time report carries the 5000 ms total. The tests cover playing to
 * the end, pausing, seeking, resuming and stopping, and a source the player cannot open.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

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
public class FNVRVideoViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    private long lastTime = -1;
    private FNVRVideoView view;
    private Uri clip;

    @Before
    public void setUp() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = folder.newFile("clip.mp4");
        clip = Uri.fromFile(file);
        // The host's player: a 5 s clip, prepared after 100 ms, first frame drawn 1 ms in.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, clip), info);

        view = new FNVRVideoView(activity, FNVRVideoView.RTSP_MODE_TCP);
        view.setOnFN360PlayerListener(new OnFN360PlayerListener() {
            public void onCompletion() { hear("completion"); }
            public void onError() { hear("error"); }
            public void onPause() { hear("pause"); }
            public void onPlaying() { hear("playing"); }
            public void onStop() { hear("stop"); }
            public void onTimeChange(long currentTime, long totalTime) {
                hear("time");
                lastTime = currentTime;
                assertEquals(5000, totalTime);
            }
        });
    }

    // Events in the order first heard.
    private void hear(String event) {
        if (!heard.contains(event)) heard.add(event);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsALocalFileToTheEnd() {
        view.play(clip);
        // Preparation ends at 100 ms, so about 2400 ms have played after 2500 ms, yet the last
        // reported position is 2000.
        idle(2500);
        assertTrue(view.isPlaying());
        assertEquals(2000, lastTime);

        // By 5500 ms the 5100 ms end has passed: time was heard before playing, and after
        // completion getVRLibrary returns null.
        idle(3000);
        assertEquals(List.of("time", "playing", "completion"), heard);
        assertFalse(view.isPlaying());
        assertNull(view.getVRLibrary());
    }

    @Test
    public void pausesResumesSeeksAndStops() {
        view.play(clip);
        idle(1500);
        // Paused after about 1400 ms of play; the last reported position is still 1000 after a
        // further 2000 ms.
        view.pause();
        idle(2000);
        assertFalse(view.isPlaying());
        assertEquals(1000, lastTime);

        // Seeking while paused and then playing reports 3000 as soon as pending work runs, with no
        // extra time passing.
        view.seekTo(3000);
        view.play();
        idle(0);
        assertTrue(view.isPlaying());
        assertEquals(3000, lastTime);

        view.stop();
        assertFalse(view.isPlaying());
        // Stop adds its own event after pause, and the view reports not playing right away,
        // without idling.
        assertEquals(List.of("time", "playing", "pause", "stop"), heard);
    }

    @Test
    public void aFileThePlayerCannotOpenIsReportedAsAnError() {
        Uri broken = Uri.fromFile(new File(folder.getRoot(), "broken.mp4"));
        // The shadow player throws this IOException when the broken Uri is set as data source, so
        // only the error event arrives and playback never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(view.getContext(), broken), new IOException("unreadable"));
        view.play(broken);
        idle(1000);
        assertEquals(List.of("error"), heard);
        assertFalse(view.isPlaying());
    }
}

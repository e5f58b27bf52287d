/*
 * Checks that PlayerActivity, given a file URL and name in its intent, plays the video. A
 * StandInCamera session is opened and the shadow media player is told the URL's duration and when
 * rendering starts. The test then polls playState until it reaches 3 or 10 s pass.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.camera.remote.OtusSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.camera.StandInCamera;

/** A camera video streams in PlayerActivity from its URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cameraVideoStreamsFromItsUrl() throws Exception {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        StandInCamera camera = StandInCamera.start(folder.newFolder("sd"));
        int port = camera.port;
        // IP_ADDRESS is static and read by the screens, so it must point at this camera before the
        // session opens.
        MainActivity2.IP_ADDRESS = "127.0.0.1:" + port;
        assertEquals(0, app.mCamera.core.connectWith(new OtusSession(), MainActivity2.IP_ADDRESS, null, null, false, 5000).get("errorCode"));
        // The file URL uses the port two below camera.port; the ShadowMediaPlayer entry below is
        // keyed on this exact URL, so the two must match.
        String url = "http://127.0.0.1:" + (port - 2) + "/vrecord/20240115_120000_0001.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
        // Reports video rendering start 1 ms into playback, which the test expects to bring
        // playState to 3.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), info);
        // An AlbumActivity that is built but never set up is placed in the static m_AlbumActivity
        // before the player screen opens.
        AlbumActivity.m_AlbumActivity = Robolectric.buildActivity(AlbumActivity.class).get();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("play_url", url).putExtra("play_name", "20240115_120000_0001.mp4");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.play_icon2).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (player.playState != 3 && System.currentTimeMillis() < end) {
            // Advances virtual time 100 ms per round so the scheduled media info fires, and sleeps
            // 20 ms for background threads; the loop ends at playState 3 or after 10 s of real
            // time, and the assertion below tells which.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(3, player.playState);
        assertNotNull(player.vrVideoView);
        // The 360 view must be the same object as the video view.
        assertSame(player.vrVideoView, player.videoView);
        assertEquals("20240115_120000_0001.mp4", player.titleText.getText().toString());
        camera.stop();
    }
}

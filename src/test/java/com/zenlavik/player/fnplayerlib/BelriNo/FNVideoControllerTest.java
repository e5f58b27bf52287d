/*
 * Checks how FNVideoController shows a stream whose second updateProgress argument is 0: the
 * current-time text reads "Live", the first argument, 3725000 ms or 1 h 2 min 5 s, shows as
 * 01:02:05 in the duration text, and the seek bar sits at 1 and is disabled.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FNVideoControllerTest {

    @Test
    public void aStreamWithoutDurationShowsLiveAndCannotSeek() {
        FNVideoController controller = new FNVideoController(RuntimeEnvironment.getApplication());
        controller.updateProgress(3725000, 0);
        assertEquals("Live", controller.currentTimeText.getText().toString());
        assertEquals("01:02:05", controller.durationText.getText().toString());
        assertEquals(1, controller.seekBar.getProgress());
        assertFalse(controller.seekBar.isEnabled());
    }
}

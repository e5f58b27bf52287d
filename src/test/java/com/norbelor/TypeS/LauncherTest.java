/*
 * Checks that Start.launch brings up MainActivity under ExampleApplication, with its three product
 * tiles visible and clickable and the version text built from BuildConfig.VERSION_NAME with a V
 * prefix.
 */
package com.norbelor.TypeS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norbelor.TypeS.JPush.ExampleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void appStartsOnTheLauncherWithItsTilesAndVersion() throws Exception {
        MainActivity launcher = (MainActivity) Start.launch();

        assertTrue(launcher.getApplication() instanceof ExampleApplication);
        // Each tile must be visible and have a click listener attached.
        for (View tile : new View[]{launcher.dashCameraLayout, launcher.backupCameraLayout, launcher.backupSensorLayout}) {
            assertEquals(View.VISIBLE, tile.getVisibility());
            assertTrue(tile.hasOnClickListeners());
        }
        assertEquals("V" + BuildConfig.VERSION_NAME, ((TextView) launcher.findViewById(R.id.mainlist_app_version)).getText().toString());
    }
}

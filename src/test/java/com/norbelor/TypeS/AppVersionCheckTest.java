/*
 * Tests the dialog the launcher shows when the update server reports an app version. Each test
 * starts a StandInUpdateServer that publishes the given version and launches Start. It then waits
 * until retrycmd's HTTP client has fetched the version and gone idle. Finally it drains the main
 * looper and inspects the latest dialog.
 */
package com.norbelor.TypeS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norbelor.TypeS.Backup_Dashcam.retrycmd;
import com.norbelor.TypeS.JPush.ExampleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.update.StandInUpdateServer;

/** The app-version check (retrycmd 17) at the launcher's resume. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by launchWithAppVersion and stopped in tearDown, so each test must launch once.
     */
    StandInUpdateServer updates;

    @Before
    public void setUp() {
        // Grants location permission and turns GPS on before each launch; count_falg is reset so a
        // value left by an earlier test does not carry over.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivityTest.setGps(true);
        retrycmd.count_falg = 0;
    }

    @After
    public void tearDown() {
        updates.stop();
        // Clearing Start.updates keeps the next test's launch from reaching this stopped server.
        Start.updates = null;
    }

    /** The launcher started while the update server publishes APP_VERSION; the dialog it then shows. */
    Dialog launchWithAppVersion(String appVersion) throws Exception {
        Start.updates = updates = StandInUpdateServer.start(0, folder.newFile("firmware.tar.gz"), "100", appVersion);
        Start.launch();
        retrycmd cmd = ((ExampleApplication) RuntimeEnvironment.getApplication()).m_retrycmd;
        // Allows up to 20 s of real time. The loop ends once the server has served a request and
        // no HTTP call is still running; otherwise the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (updates.served.isEmpty() || cmd.httpClient.dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end)
                fail("no version check");
            Thread.sleep(20);
        }
        // The dialog is posted to the main looper, so it only appears once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog has been shown, which sameVersionShowsNothing relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOffersTheStore() throws Exception {
        Dialog dialog = launchWithAppVersion("1.5.1");

        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.newapk), ((TextView) dialog.findViewById(R.id.message_txt)).getText().toString());
        // The OK button is expected to open this package's Play Store page through ACTION_VIEW.
        dialog.findViewById(R.id.deviceName_ok).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // Part by part, 10 is greater than 5; a plain string comparison would put "1.10" before
        // "1.5.0".
        assertTrue(launchWithAppVersion("1.10").isShowing());   // 1.10 is newer than 1.5.0
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        assertNull(launchWithAppVersion(BuildConfig.VERSION_NAME));
    }
}

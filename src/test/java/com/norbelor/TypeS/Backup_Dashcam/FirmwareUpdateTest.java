/*
 * Runs the firmware check and update end to end under Robolectric. Each test starts a local camera
 * server reporting firmware 1.0.5, opens a session to it and makes the phone appear joined to the
 * camera's Wi-Fi. It then publishes a version on a local update server and opens the system
 * settings as a user would. Clicking check downloads the archive and shows the update button, and
 * clicking update copies it to the SMB share, where the camera records a checksum. waitFor
 * advances the main looper between polls so that the app's posted callbacks run.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.camera.remote.OtusSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/**
 * The firmware check and update from the system settings, against the stand-in
 * update server, the stand-in camera and Debian's Samba serving the camera's OTA share (SMB1, guest).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Unquoted SSID: WifiConfiguration stores SSIDs in double quotes, so setUp and
     * cameraWifiConfigured add the quotes themselves.
     */
    static final String CAMERA_WIFI = "TYPE_S_360_Cam_0001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ExampleApplication app;
    WifiManager wifiManager;
    StandInCamera camera;
    StandInUpdateServer updates;
    /**
     * Set only by startSamba, so tearDown checks it for null before stopping it.
     */
    Process samba;
    /**
     * Root of the SMB share; an upload is expected to land under OTA/ inside it.
     */
    File share;

    @Before
    public void setUp() throws Exception {
        app = (ExampleApplication) RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The camera serves files from its own "sd" folder and picks its own port, which is read
        // back on the next line.
        camera = StandInCamera.start(folder.newFolder("sd"));
        int port = camera.port;
        // Against this value the tests treat a published "105" as already current and "106" as
        // newer.
        camera.firmware = "1.0.5";
        // the session opened behind the licence check; its answer is what the main screen keeps
        app.connect = app.mCamera.core.connectWith(new OtusSession(), "127.0.0.1:" + port, null, null, false, 5000);
        // An errorCode other than 0 means the session did not connect, and every test would then
        // fail for the wrong reason.
        assertEquals(0, app.connect.get("errorCode"));
        // the OTA share is SMB on the camera's address
        MainActivity2.IP_ADDRESS = "127.0.0.1";
        share = folder.newFolder("share");
        WifiConfiguration cameraWifi = new WifiConfiguration();
        cameraWifi.SSID = "\"" + CAMERA_WIFI + "\"";
        // Saving the camera's network lets the first test check that the app later removes it.
        wifiManager.addNetwork(cameraWifi);
        // The connection info's SSID matches the camera, so the app sees itself on the camera's
        // Wi-Fi.
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setSsid(CAMERA_WIFI.getBytes(StandardCharsets.UTF_8)).build());
    }

    @After
    public void tearDown() throws InterruptedException {
        if (updates != null)
            updates.stop();
        camera.stop();
        if (samba != null) {
            samba.destroy();
            // Waiting for smbd to exit frees port 445 before the next test starts its own.
            samba.waitFor();
        }
    }

    /** Samba on 127.0.0.1:445 with a guest share "share", as the camera serves its OTA folder. */
    void startSamba() throws Exception {
        File dir = folder.newFolder("samba");
        File conf = new File(dir, "smb.conf");
        // The configuration binds smbd to loopback on port 445, allows SMB1 (NT1) and maps unknown
        // users to guest. It places every state, lock, cache, pid and log path under dir and
        // exposes the share writable as root so uploads can be written.
        Files.write(conf.toPath(), ("[global]\n"
                + "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = 445\ndisable netbios = yes\n"
                + "server min protocol = NT1\nserver role = standalone server\nmap to guest = Bad User\nntlm auth = yes\n"
                + "load printers = no\nprinting = bsd\nprintcap name = /dev/null\n"
                + "private dir = " + dir + "\nlock directory = " + dir + "\nstate directory = " + dir + "\n"
                + "cache directory = " + dir + "\npid directory = " + dir + "\nlog file = " + dir + "/smbd.log\n"
                + "[share]\npath = " + share + "\nguest ok = yes\nread only = no\nforce user = root\n").getBytes(StandardCharsets.UTF_8));
        samba = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        // smbd gets up to 20 seconds to begin listening.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A successful connect means smbd is accepting connections, and try-with-resources
            // closes the probe at once.
            try (Socket probe = new Socket("127.0.0.1", 445)) {
                return;
            } catch (IOException e) {
                // If smbd has already exited, the test fails at once and shows smbd's own output,
                // without waiting out the deadline.
                if (!samba.isAlive() || System.currentTimeMillis() > end)
                    fail("smbd did not start (Debian's samba must be installed): " + new String(Files.readAllBytes(new File(dir, "out.txt").toPath())));
                Thread.sleep(100);
            }
        }
    }

    /** The update server publishing firmware VERSION, in a file named as the app expects. */
    File publish(String version) throws IOException {
        // The version goes into the file name, so publish("106") serves an archive ending in
        // _106.tar.gz.
        File firmware = new File(folder.newFolder("server"), "WINPLUS_DC360_" + version + ".tar.gz");
        byte[] data = new byte[300000];
        // A fixed seed gives the same 300000 bytes on every run.
        new Random(7).nextBytes(data);
        Files.write(firmware.toPath(), data);
        // Port 0 lets the server choose a free port.
        updates = StandInUpdateServer.start(0, firmware, version, "1.5.0");
        // Points the app's update requests at this server.
        retrycmd.UPDATE_SERVER = updates.baseUrl();
        return firmware;
    }

    /** The main screen, the settings, then the system settings, as the user goes there. */
    SystemSettingActivity openSystemSettings() throws InterruptedException {
        Robolectric.buildActivity(MainActivity2.class).create();
        // The settings screen loads its list asynchronously, and the system settings are opened
        // only once it is loaded.
        final SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).create().get();
        waitFor(() -> settings.getSettingsList != null);
        // setup() carries the activity through create, start and resume, so its buttons are ready
        // to be clicked.
        return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    /** Runs the main thread, its clock going ahead, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each pass moves the paused main clock ahead 200 ms, running tasks that fall due, and
            // the short sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last poll posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File downloaded(File firmware) {
        // The location the app downloads firmware to, under its storage root.
        return new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/" + firmware.getName());
    }

    boolean cameraWifiConfigured() {
        for (WifiConfiguration conf : wifiManager.getConfiguredNetworks())
            if (conf.SSID.equals("\"" + CAMERA_WIFI + "\""))
                return true;
        return false;
    }

    static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    @Test
    public void newerFirmwareIsDownloadedThenUploadedWithItsChecksum() throws Exception {
        // smbd must be listening before the update click, or the upload has nowhere to go.
        startSamba();
        File firmware = publish("106");
        final SystemSettingActivity screen = openSystemSettings();

        screen.ota_check.performClick();
        // The update button appears only after a download has finished.
        waitFor(() -> screen.ota_update.getVisibility() == View.VISIBLE);
        assertEquals(updates.checksum, md5(downloaded(firmware)));
        assertFalse(cameraWifiConfigured());        // the phone left the camera's Wi-Fi
        assertTrue(wifiManager.isWifiEnabled());    // and turned it on again to come back

        screen.ota_update.performClick();
        // The camera's checksum is set once it receives the update command after the upload.
        waitFor(() -> camera.checksum != null);
        // The copy on the share must match the published archive byte for byte.
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(new File(share, "OTA/" + firmware.getName()).toPath()));
        assertEquals(updates.checksum, camera.checksum);
    }

    @Test
    public void sameFirmwareIsAlreadyUpToDate() throws Exception {
        publish("105");
        // The camera network saved in setUp is renamed, leaving only a home network saved.
        WifiConfiguration home = wifiManager.getConfiguredNetworks().get(0);   // the camera's network not saved, a home one is
        home.SSID = "\"HomeWifi\"";
        wifiManager.updateNetwork(home);
        final SystemSettingActivity screen = openSystemSettings();

        screen.ota_check.performClick();
        // ota_program drops to false when the check has finished, whatever the outcome.
        waitFor(() -> !screen.ota_program.get());
        assertEquals(screen.getString(R.string.systemsetting_ota_latest_txt), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, screen.ota_update.getVisibility());
        // Because the versions match, the archive is never requested.
        assertFalse(updates.served.contains("/firmware/WINPLUS_DC360_105.tar.gz"));
        // The app leaves the saved home network alone.
        assertEquals("\"HomeWifi\"", wifiManager.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void failedDownloadIsReportedAndNothingUploaded() throws Exception {
        File firmware = publish("106");
        // The server still announces version 106, but a request for the file now finds nothing.
        assertTrue(firmware.delete());              // published, but gone from the server
        final SystemSettingActivity screen = openSystemSettings();

        screen.ota_check.performClick();
        waitFor(() -> !screen.ota_program.get());
        assertEquals(screen.getString(R.string.systemsetting_ota_faile_tryagain_txt), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, screen.ota_update.getVisibility());
        // A null checksum shows the camera never received an update command.
        assertNull(camera.checksum);
    }

    @Test
    public void earlierDownloadWithAnotherChecksumIsFetchedAgain() throws Exception {
        File firmware = publish("106");
        final SystemSettingActivity screen = openSystemSettings();
        File earlier = downloaded(firmware);
        earlier.getParentFile().mkdirs();
        // A short file with the wrong checksum sits at the download path before the check.
        Files.write(earlier.toPath(), "an interrupted download".getBytes(StandardCharsets.UTF_8));

        screen.ota_check.performClick();
        // Waiting for the last request to be a firmware fetch shows a fresh download started.
        waitFor(() -> screen.ota_update.getVisibility() == View.VISIBLE && !updates.served.isEmpty()
                && updates.served.get(updates.served.size() - 1).startsWith("/firmware/"));
        // The earlier file grows to full length only once the new download has overwritten it.
        waitFor(() -> earlier.length() == firmware.length());
        assertEquals(updates.checksum, md5(earlier));
    }
}

/*
 * Drives FNRemoteCamera end to end against a StandInCamera running on a local port over a
 * temporary SD folder, with one fresh camera and connection per test. Setup connects through the
 * core with an OtusSession and registers a listener; teardown disconnects and then stops the
 * camera. Listener callbacks append to two shared lists that waitFor polls, idling the Robolectric
 * main looper so that work posted to the main thread can run. Each test then compares the map the
 * app receives, keyed by "errorCode" and "param", with what changed on the camera or its folder.
 */
package com.zenlavik.fncamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenlavik.camera.remote.OtusSession;
import com.zenlavik.util.FNWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/** The camera jobs, through FNRemoteCamera as the app calls it, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FNRemoteCameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    StandInCamera camera;
    int port;
    FNRemoteCamera mCamera;
    HashMap<String, Object> connected;
    /**
     * Written from listener callbacks while the test thread reads them, so copy-on-write lets
     * sawTransfer iterate without a ConcurrentModificationException.
     */
    final List<Object[]> notifications = new CopyOnWriteArrayList<>();
    final List<Object[]> transfers = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws IOException {
        camera = StandInCamera.start(tmp.newFolder("sd"));
        port = camera.port;
        FNRemoteCamera.init(RuntimeEnvironment.getApplication());
        mCamera = new FNRemoteCamera();
        // Connects through core.connectWith instead of connect, because connect returns -2 here,
        // as the licence test further down checks.
        connected = mCamera.core.connectWith(new OtusSession(), "127.0.0.1:" + port, null, null, false, 5000);
        assertEquals(0, connected.get("errorCode"));
        mCamera.setRemoteCameraListener(new OnRemoteCameraListener() {
            // Thumbnail, disconnect and reconnect callbacks are left empty because no test asserts
            // on them.
            public void onThumbTransfer(Object u, File f, String r, long d, long s, HashMap<String, Object> i, boolean c, FNDataTransferStatus e) {
            }

            public void onFileTransfer(Object u, File f, String r, long done, long size, HashMap<String, Object> i, FNDataTransferStatus e) {
                // Each entry holds status, bytes done and total size, so the last entry of a
                // finished download has done equal to size.
                transfers.add(new Object[]{e, done, size});
            }

            public void onNotification(int code, HashMap<String, Object> data) {
                notifications.add(new Object[]{code, data});
            }

            public void onDisconnected() {
            }

            public void onCameraUnstableAndReconnectSuccess() {
            }
        });
    }

    @After
    public void close() {
        // Disconnects before stopping the camera, so the link is closed from the app side first.
        mCamera.disconnect();
        camera.stop();
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so callbacks posted there get
     * delivered. The condition is checked once more after the loop, so a timeout fails the test
     * through assertTrue rather than returning quietly.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Maps a card path to a file under the camera's folder, and that root lists as "/vrecord/" in
     * getFileList.
     */
    File sd(String path) {
        return new File(camera.folder, path);
    }

    boolean sawTransfer(FNDataTransferStatus status) {
        for (Object[] t : transfers) if (t[0] == status) return true;
        return false;
    }

    @Test
    public void connectReadsTheCameraAndDisconnectClosesTheLink() throws Exception {
        assertEquals(camera.firmware, connected.get("fw_ver"));
        assertTrue(((ArrayList<?>) connected.get("settinginfos")).size() > 30);
        assertEquals(1, camera.clients.size());
        assertEquals(0, mCamera.disconnect().get("errorCode"));
        waitFor(camera.clients::isEmpty);
    }

    @Test
    public void sessionHolderHoldsWhileTheSessionIsOpen() {
        assertEquals(0, mCamera.sessionHolder().get("errorCode"));
        mCamera.disconnect();
        // After disconnect the holder reports -3, unlike the 0 it gives while the session is open.
        assertEquals(-3, mCamera.sessionHolder().get("errorCode"));
    }

    @Test
    public void getSettingsListGivesTheCameraSettingsAndStatus() {
        // The camera's battery level of 1 is expected back in the list as "50".
        camera.batteryLevel = 1;
        HashMap<String, Object> list = mCamera.getSettingsList();
        assertEquals(0, list.get("errorCode"));
        assertEquals("level2", list.get("sensor_sensitivity"));
        assertEquals("1 min", list.get("video_cyclic"));
        assertEquals("12M", list.get("photo_resolution"));
        assertEquals("50", list.get("battery_level"));
    }

    @Test
    public void getSettingReadsOneValue() {
        assertEquals("360_all", mCamera.getSetting("video_fisheye_mode").get("param"));
    }

    @Test
    public void getSettingOptionsListsTheCameraChoices() {
        // Options come back as one string in which every choice ends with a semicolon.
        assertEquals("12M;8M;2M;", mCamera.getSettingOptions("photo_resolution").get("param"));
    }

    @Test
    public void setSettingChangesTheCamera() {
        assertEquals(0, mCamera.setSetting("video_ev", "+1.0").get("errorCode"));
        // setSetting must write the camera's setting 4 as the single byte 10, and getSetting must
        // read that back as "+1.0".
        assertArrayEquals(new byte[]{10}, camera.settings.get(4));
        assertEquals("+1.0", mCamera.getSetting("video_ev").get("param"));
    }

    @Test
    public void recordStartsStopsAndReportsItsTime() {
        assertEquals(0, mCamera.startRecord().get("errorCode"));
        assertTrue(camera.recording);
        camera.recordStart -= 5000;   // five seconds into the clip
        // getRecordTime reports whole seconds as a string, so moving the start 5000 ms back gives
        // "5".
        assertEquals("5", mCamera.getRecordTime().get("param"));
        assertEquals(0, mCamera.stopRecord().get("errorCode"));
        assertFalse(camera.recording);
        // Stopping must leave exactly one clip ending in _F.mp4 at the card root.
        assertEquals(1, sd("").listFiles((d, n) -> n.endsWith("_F.mp4")).length);
    }

    @Test
    public void stopStreamingIsRefusedAndGivesNoRecordTime() {
        mCamera.startRecord();
        camera.recordStart -= 5000;
        HashMap<String, Object> result = mCamera.stopStreaming();
        // The refusal comes back as -2 with no "param" key, even though a clip is running for 5 s.
        assertEquals(-2, result.get("errorCode"));
        assertFalse(result.containsKey("param"));
    }

    @Test
    public void takePhotoStoresASnapshot() {
        assertEquals(0, mCamera.takePhoto().get("errorCode"));
        assertEquals(1, sd("snapshots").list().length);
    }

    @Test
    public void getFileListListsVideosEventsAndSnapshots() throws IOException {
        // 3 << 20 is 3145728 bytes, which the list must report as the string "3145728".
        Files.write(sd("20240105_102030_F.mp4").toPath(), new byte[3 << 20]);
        Files.write(sd("event/20240105_103000_F.mp4").toPath(), new byte[1024]);
        HashMap<String, Object> root = mCamera.getFileList("/vrecord/");
        List<String> names = new ArrayList<>();
        for (HashMap<String, Object> f : (ArrayList<HashMap<String, Object>>) root.get("param")) names.add((String) f.get("name"));
        // Folders come first, each with a trailing slash, and files follow them.
        assertEquals(List.of("event/", "snapshots/", "20240105_102030_F.mp4"), names);
        HashMap<String, Object> video = ((ArrayList<HashMap<String, Object>>) root.get("param")).get(2);
        assertEquals(String.valueOf(3 << 20), video.get("size"));
        HashMap<String, Object> event = ((ArrayList<HashMap<String, Object>>) mCamera.getFileList("/vrecord/event/").get("param")).get(0);
        // Each entry's path is the full card path, folder prefix included.
        assertEquals("/vrecord/event/20240105_103000_F.mp4", event.get("path"));
        assertEquals(0, ((ArrayList<?>) mCamera.getFileList("/vrecord/snapshots/").get("param")).size());
    }

    @Test
    public void deleteFileRemovesItFromTheCard() throws IOException {
        Files.write(sd("event/20240105_103000_F.mp4").toPath(), new byte[1024]);
        assertEquals(0, mCamera.deleteFile("/vrecord/event/20240105_103000_F.mp4").get("errorCode"));
        assertFalse(sd("event/20240105_103000_F.mp4").exists());
    }

    @Test
    public void downloadFileReportsProgressAndCopiesTheFile() throws Exception {
        // 700 * 1024 is 716800 bytes. The seeded Random gives the same non-zero bytes on every
        // run, so the byte comparison would catch chunks that were misplaced or lost.
        byte[] video = new byte[700 * 1024];
        new Random(4).nextBytes(video);
        Files.write(sd("20240105_102030_F.mp4").toPath(), video);
        camera.rateKBps = 2048;
        // The test never creates the phone folder, so the download has to create it before it
        // writes the file.
        File local = new File(tmp.getRoot(), "phone/20240105_102030_F.mp4");
        mCamera.downloadFile(null, local, "/vrecord/20240105_102030_F.mp4", false, 1, false);
        waitFor(() -> sawTransfer(FNDataTransferStatus.DOWNLOADED));
        assertTrue(sawTransfer(FNDataTransferStatus.DOWNLOADING));
        Object[] last = transfers.get(transfers.size() - 1);
        // The final callback must report done and size both equal to 716800.
        assertEquals((long) video.length, last[1]);
        assertEquals((long) video.length, last[2]);
        assertArrayEquals(video, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void stopDownloadFileStopsTheTransfer() throws Exception {
        Files.write(sd("20240105_102030_F.mp4").toPath(), new byte[2 << 20]);
        // Read as kilobytes per second, 64 stretches the 2 MiB (2048 KB) file to about 32 s, far
        // beyond the 10 s waitFor. The stop therefore lands mid-transfer.
        camera.rateKBps = 64;
        File local = new File(tmp.getRoot(), "phone/20240105_102030_F.mp4");
        mCamera.downloadFile(null, local, "/vrecord/20240105_102030_F.mp4", false, 1, false);
        waitFor(() -> sawTransfer(FNDataTransferStatus.DOWNLOADING));
        mCamera.stopDownloadFile("/vrecord/20240105_102030_F.mp4", false);
        waitFor(() -> sawTransfer(FNDataTransferStatus.DOWNLOAD_STOP));
        // Once stopped, no DOWNLOADED event may follow.
        assertFalse(sawTransfer(FNDataTransferStatus.DOWNLOADED));
    }

    @Test
    public void rawCommandSetsAndReadsNightMode() {
        assertEquals(0, mCamera.sendCommand(new byte[]{4, 3, 3, 6, 2}).get("errorCode"));
        assertEquals(2, camera.nightMode);
        // The second byte of the raw reply must carry the night mode that the first command set.
        assertEquals(2, ((byte[]) mCamera.sendCommand(new byte[]{4, 3, 3, 3}).get("param"))[1]);
    }

    @Test
    public void cameraNotificationsReachTheListener() throws Exception {
        camera.sendNotification(2, 1, (byte) 1);   // card removed
        camera.sendNotification(2, 2, (byte) 1);   // recording started
        waitFor(() -> notifications.size() == 2);
        // Notifications keep their order, and the camera's pairs (2, 1) and (2, 2) reach the
        // listener as codes 9 and 19.
        assertEquals(9, notifications.get(0)[0]);
        assertEquals(19, notifications.get(1)[0]);
    }

    @Test
    public void aRefusedRequestGivesTheCameraErrorCode() {
        camera.refusals.put(8, 0x0E);   // busy
        // The camera's refusal surfaces as -13, and the camera must not start recording.
        assertEquals(-13, mCamera.startRecord().get("errorCode"));
        assertFalse(camera.recording);
    }

    @Test
    public void theAppsOwnConnectStaysBehindTheLicenceCheck() {
        assertEquals(-2, new FNRemoteCamera().connect("127.0.0.1:" + port, false).get("errorCode"));
    }

    @Test
    public void scanAllDeviceListsTheCameraAtTheWifiGateway() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;   // 127.0.0.1
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Both singletons are cleared so that getInstance builds them again from the DHCP info set
        // above, instead of reusing the ones cached by earlier tests.
        FNWifiManager.instance = null;
        FNRemoteDiscovery.instance = null;
        FutureTask<ArrayList<HashMap<String, String>>> scan =
                new FutureTask<>(() -> FNRemoteDiscovery.getInstance(RuntimeEnvironment.getApplication()).scanAllDevice(1500));
        new Thread(scan).start();   // the app scans off the main thread; results are posted to it
        // waitFor idles the main looper while the scan thread runs, so results posted to the main
        // thread can arrive and the future can finish.
        waitFor(scan::isDone);
        HashMap<String, String> device = scan.get().get(0);
        assertEquals("127.0.0.1", device.get("IP"));
        FNRemoteCamera found = new FNRemoteCamera();
        // The scan result gives only the IP, so the test adds the camera's port before connecting.
        assertEquals(0, found.core.connectWith(new OtusSession(), device.get("IP") + ":" + port, null, null, false, 5000).get("errorCode"));
        found.disconnect();
    }
}

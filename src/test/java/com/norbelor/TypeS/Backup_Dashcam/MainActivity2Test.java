/*
 * Robolectric tests drive MainActivity2 against a StandInCamera serving on localhost. Each test
 * first shapes the shadowed Wi-Fi state (connection info or scan results) and may start the camera
 * and open its session. It then builds the activity and polls with waitFor until background work
 * has landed on the main looper. setUp clears the static nowRecording and isRecording flags so one
 * test's recording state cannot leak into the next, and tearDown clears the network thread's
 * player and stops any camera started. openConnected shows the order the helpers need: camera up,
 * session open, SSID set, activity opened, then a wait for the player view.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.camera.remote.OtusSession;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWifiManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The dash camera's main screen against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * SSID the tests treat as a camera network; a second name with the same prefix and a plain
     * HomeWifi name cover the several-camera and no-camera cases.
     */
    static final String CAMERA_WIFI = "TYPE_S_360_Cam_0001";

    /**
     * Fresh folder per test, handed to StandInCamera.start as the camera's sd directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ExampleApplication app;
    WifiManager wifiManager;
    ShadowWifiManager wifi;
    /**
     * Stays null in tests that never call cameraOn, which is why tearDown checks it before
     * stopping.
     */
    StandInCamera camera;

    @Before
    public void setUp() {
        app = (ExampleApplication) RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        // Both flags are static on MainActivity2, so they survive between tests in one JVM;
        // resetting them makes waits on nowRecording reflect only the current test.
        MainActivity2.nowRecording.set(false);
        MainActivity2.isRecording.set(false);
    }

    @After
    public void tearDown() {
        // Asks the app's network thread to clear its player with the playertry_clear trigger
        // before the camera goes away.
        app.m_Networkthread.touch_trigger(Networkthread.playertry_clear);
        if (camera != null)
            camera.stop();
    }

    /** The stand-in camera on 127.0.0.1, the address setting pointing at it. */
    void cameraOn() throws Exception {
        camera = StandInCamera.start(folder.newFolder("sd"));
        // IP_ADDRESS is static, so every screen opened afterwards talks to this camera's port; it
        // must be set before sessionOpen and before the activity is built.
        MainActivity2.IP_ADDRESS = "127.0.0.1:" + camera.port;
        // the live stream plays (the host's player shadow stands for the camera's RTSP server)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://" + MainActivity2.IP_ADDRESS + "/live1.sdp"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The session opened behind the licence check, as the SDK's jobs open it. */
    void sessionOpen() {
        // connectWith returns a map whose errorCode 0 means the session opened; otherwise the test
        // fails here, before any activity exists.
        assertEquals(0, app.mCamera.core.connectWith(new OtusSession(), MainActivity2.IP_ADDRESS, null, null, false, 5000).get("errorCode"));
    }

    void onWifi(String ssid) {
        // Sets only the SSID of the shadowed connection info; the other WifiInfo fields keep their
        // builder defaults.
        wifi.setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build());
    }

    /**
     * Replaces the shadow's scan results with one bare ScanResult per name, SSID being the only
     * field filled; calling it with no names gives an empty list.
     */
    void inRange(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            results[i] = new ScanResult();
            results[i].SSID = ssids[i];
        }
        wifi.setScanResults(Arrays.asList(results));
    }

    /**
     * Checks the condition, and while it is false idles the main looper so posted callbacks run
     * and sleeps 20 ms so background threads progress; fails after 20 s of real time. The last
     * idle flushes whatever the step that made the condition true has posted.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity2 open() {
        // setup() runs the activity through create, start and resume; background work it starts is
        // not awaited here.
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    /** Connected to the stand-in with its state read into the screen and the live view started. */
    MainActivity2 openConnected() throws Exception {
        cameraOn();
        sessionOpen();
        onWifi(CAMERA_WIFI);
        final MainActivity2 activity = open();
        // A non-null playerView is taken as the live view having started.
        waitFor(() -> activity.playerView != null);
        return activity;
    }

    WifiConfiguration configured(String ssid) {
        for (WifiConfiguration conf : wifiManager.getConfiguredNetworks())
            if (conf.SSID.equals("\"" + ssid + "\""))
                return conf;
        return null;
    }

    int resId(ImageView view) {
        // Robolectric records which resource id a drawable was created from, so icon swaps are
        // checked by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneCameraInRangeIsJoinedWithItsPassword() throws Exception {
        // HomeWifi is in range too, so a non-camera SSID must be passed over when exactly one
        // camera SSID is present.
        inRange("HomeWifi", CAMERA_WIFI);
        final MainActivity2 activity = open();

        // networkCallback being set marks the point where the join was requested; the configured
        // network and the registered callback are checked after it.
        waitFor(() -> activity.networkCallback != null);
        assertEquals("\"12345678\"", configured(CAMERA_WIFI).preSharedKey);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback must be registered with the ConnectivityManager for the activity to hear
        // when the camera network comes up.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(activity.networkCallback));
    }

    @Test
    public void severalCamerasGiveTheListToPickFrom() throws Exception {
        inRange(CAMERA_WIFI, "TYPE_S_360_Cam_0002");
        final MainActivity2 activity = open();

        waitFor(() -> activity.multiSSIDView.getVisibility() == View.VISIBLE && activity.multiSSIDList.getAdapter() != null);
        assertEquals(2, activity.multiSSIDList.getAdapter().getCount());
        // Position 1 is the second SSID; only the picked camera ends up configured, and the other
        // is asserted absent.
        shadowOf(activity.multiSSIDList).performItemClick(1);
        assertEquals("TYPE_S_360_Cam_0002", activity.point_ssid);
        assertEquals("\"12345678\"", configured("TYPE_S_360_Cam_0002").preSharedKey);
        assertEquals(null, configured(CAMERA_WIFI));
    }

    @Test
    public void noCameraInRangeStaysNotConnected() throws Exception {
        inRange("HomeWifi");
        MainActivity2 activity = open();
        // There is no networkCallback to wait for here, so the scan broadcast is sent and a fixed
        // 500 ms sleep gives the handling time before the looper is idled.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isconnect.get());
        assertEquals(View.VISIBLE, activity.notConnectText.getVisibility());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals(null, activity.networkCallback);
    }

    @Test
    public void theAppsOwnConnectIsRefusedByTheLicenceCheck() throws Exception {
        // No sessionOpen here, so the activity's own connect attempt is the only one, and its
        // refusal shows as the connect-fail message formatted with -2.
        cameraOn();
        onWifi(CAMERA_WIFI);
        final MainActivity2 activity = open();

        final String refused = activity.getString(R.string.main2_connect_fail, -2);
        waitFor(() -> refused.contentEquals(activity.messageText.getText()));
        assertFalse(activity.isconnect.get());
        assertEquals(View.VISIBLE, activity.notConnectText.getVisibility());
        // recordLayout stays disabled while not connected.
        assertFalse(activity.recordLayout.isEnabled());
    }

    @Test
    public void theCamerasStateSetsTheScreenAndLiveViewStarts() throws Exception {
        cameraOn();
        // Camera state is set before opening: recording began 5 s earlier, so the screen must pick
        // up recording from the camera rather than start it.
        camera.settings.put(9, new byte[]{1});    // audio off
        camera.recording = true;
        camera.recordStart = System.currentTimeMillis() - 5000;
        sessionOpen();
        onWifi(CAMERA_WIFI);
        final MainActivity2 activity = open();
        // Waits on both the player and nowRecording, since the recording state arrives separately
        // from the live view.
        waitFor(() -> activity.playerView != null && MainActivity2.nowRecording.get());

        assertEquals("video", activity.typeMode);
        assertEquals(View.VISIBLE, activity.recordLayout.getVisibility());
        assertEquals(R.mipmap.icon_video, resId(activity.cameraModeIcon));
        assertEquals("off", activity.muteMode);
        assertTrue(activity.card_status.get());
        assertTrue(activity.recordIcon.isSelected());
        // Each of the three icons must be fully opaque in both image alpha (255) and view alpha
        // (1).
        for (ImageView icon : new ImageView[]{activity.muteIcon, activity.settingIcon, activity.fileIcon}) {
            assertEquals(255, icon.getImageAlpha());
            assertEquals(1f, icon.getAlpha(), 0f);
        }
        assertEquals("360_all", activity.now_mode);
        // The player's URI is the RTSP live1.sdp stream on the camera's address, the same URL
        // given media info in cameraOn.
        assertEquals("rtsp://" + MainActivity2.IP_ADDRESS + "/live1.sdp",
                ((IjkMediaPlayer) activity.playerView.mediaPlayer.player).uri.toString());
        // The network thread holds this activity and is sent the display mode 360_all.
        assertEquals(activity, app.m_Networkthread.activity);
        assertEquals("360_all", app.m_Networkthread.messagetoSend);
    }

    @Test
    public void recordButtonStartsAndStopsRecording() throws Exception {
        final MainActivity2 activity = openConnected();

        activity.recordLayout.performClick();
        waitFor(() -> camera.recording && MainActivity2.nowRecording.get());
        // Idling 3 s of virtual time moves the on-screen timer to 00:03 without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", activity.record_time_text.getText().toString());

        activity.recordLayout.performClick();
        waitFor(() -> !camera.recording && !MainActivity2.nowRecording.get());
        // Stopping resets the timer text to 00:00.
        assertEquals("00:00", activity.record_time_text.getText().toString());
    }

    @Test
    public void displayModeButtonSetsTheCameraAndRestartsTheStream() throws Exception {
        final MainActivity2 activity = openConnected();
        // Kept to check that the mode change builds a new player view instead of reusing this one.
        FNVRVideoView before = activity.playerView;

        activity.displaySlider.performClick();
        // The first click only opens the mode panel; the second picks 4in1.
        assertEquals(View.VISIBLE, activity.displayModeLayout.getVisibility());
        activity.fourIn1Layout.performClick();
        waitFor(() -> "4in1".equals(activity.now_mode));

        // The 4in1 choice is written to camera setting 0, whose first byte becomes 9.
        assertEquals(9, camera.settings.get(0)[0]);
        assertTrue(activity.fourIn1Layout.isSelected());
        assertFalse(activity.btn360Layout.isSelected());
        assertNotSame(before, activity.playerView);
    }

    @Test
    public void photoModeAndMuteChangeTheCameraAndTheIcons() throws Exception {
        final MainActivity2 activity = openConnected();

        activity.cameraModeLayout.performClick();
        // camera.mode 2 together with the photo shutter being shown marks the switch from video to
        // photo.
        waitFor(() -> camera.mode == 2 && activity.photoShutterLayout.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.icon_photo, resId(activity.cameraModeIcon));

        activity.muteLayout.performClick();
        // The mute click writes setting 9 on the camera and sets muteMode to off, which shows as
        // the mute_on icon.
        waitFor(() -> camera.settings.get(9)[0] == 1 && "off".equals(activity.muteMode));
        assertEquals(R.mipmap.mute_on, resId(activity.muteIcon));
    }

    @Test
    public void fileButtonStopsRecordingAndOpensTheAlbumAndSettingButtonTheSettings() throws Exception {
        cameraOn();
        camera.recording = true;
        camera.recordStart = System.currentTimeMillis();
        sessionOpen();
        onWifi(CAMERA_WIFI);
        final MainActivity2 activity = open();
        waitFor(() -> activity.playerView != null && MainActivity2.nowRecording.get());

        activity.fileLayout.performClick();
        // AlbumActivity is started at once, while the recording stop reaches the camera
        // afterwards, hence the wait after this assertion.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !camera.recording);

        activity.settingLayout.performClick();
        assertEquals(SettingActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheSessionAndLeavesTheCamerasWifi() throws Exception {
        cameraOn();
        sessionOpen();
        // Only the scan is set, no connection info, so the activity joins through its network
        // callback, which the test fires by hand with a shadow network.
        inRange(CAMERA_WIFI);
        final MainActivity2 activity = open();
        waitFor(() -> activity.networkCallback != null);
        activity.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
        waitFor(() -> activity.isconnect.get() && activity.playerView != null);

        // The back key must finish the activity, close the session, unregister the network
        // callback and clear isconnect.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Polled until sessionHolder's errorCode is anything other than 0, meaning the session is
        // no longer open.
        waitFor(() -> !app.mCamera.sessionHolder(1000).get("errorCode").equals(0));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(activity.networkCallback));
        assertFalse(activity.isconnect.get());
    }
}

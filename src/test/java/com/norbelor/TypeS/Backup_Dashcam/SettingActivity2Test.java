/*
 * Robolectric tests for SettingActivity2 and the screens it opens, each run against a
 * StandInCamera started fresh in @Before. openHub opens the camera session into app.connect, fakes
 * the phone's SSID and registers an unstarted MainActivity2 as this_obj_value and with m_retrycmd.
 * It then sets up the hub and waits for getSettingsList. Screen tests click radio buttons and poll
 * until the screen's field changes and its progress dialog closes, then read the value back
 * through app.mCamera.getSetting or the camera's fields. tearDown resets the statics
 * this_obj_value and isNeedRestartPlayer that tests set.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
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
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/** The settings hub and the screens it opens, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInCamera camera;
    ExampleApplication app;
    /**
     * Kept so a test can later move the hub through pause, stop, restart and resume.
     */
    ActivityController<SettingActivity2> hubShown;

    /** The stand-in camera on the address setting. */
    @Before
    public void cameraOn() throws Exception {
        app = (ExampleApplication) RuntimeEnvironment.getApplication();
        camera = StandInCamera.start(folder.newFolder("sd"));
        MainActivity2.IP_ADDRESS = "127.0.0.1:" + camera.port;
    }

    @After
    public void tearDown() {
        camera.stop();
        // Both are static and set during tests; clearing them keeps one test's main screen or
        // restart flag from reaching the next.
        MainActivity2.this_obj_value = null;
        SettingActivity2.isNeedRestartPlayer = false;
    }

    /**
     * Unlike the MainActivity2Test version, it fails through assertTrue and does no final idle
     * once the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The camera's session open behind the licence check, the main screen behind, and the hub open. */
    SettingActivity2 openHub() throws Exception {
        // The session result map is stored on app.connect; errorCode 0 means it opened.
        app.connect = app.mCamera.core.connectWith(new OtusSession(), MainActivity2.IP_ADDRESS, null, null, false, 5000);
        assertEquals(0, app.connect.get("errorCode"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(new WifiInfo.Builder().setSsid("TYPE_S_360_Cam_0001".getBytes(StandardCharsets.UTF_8)).build());
        // Built but not set up: the object only has to exist as this_obj_value and in m_retrycmd's
        // list, and none of its lifecycle runs.
        MainActivity2.this_obj_value = Robolectric.buildActivity(MainActivity2.class).get();
        app.m_retrycmd.addactivity(MainActivity2.this_obj_value);

        hubShown = Robolectric.buildActivity(SettingActivity2.class).setup();
        final SettingActivity2 hub = hubShown.get();
        // getSettingsList stays null until the hub's settings load finishes.
        waitFor(() -> hub.getSettingsList != null);
        return hub;
    }

    /** The hub loads the camera's settings (retrycmd 6) and opens each screen. */
    @Test
    public void hubLoadsTheSettingsAndOpensEachScreen() throws Exception {
        SettingActivity2 hub = openHub();
        assertEquals(0, hub.getSettingsList.get("errorCode"));
        // The camera's language setting arrives as EN.
        assertEquals("EN", hub.getSettingsList.get("language"));

        // entries and screens are parallel arrays: the click on entries[i] must start screens[i].
        // Each getNextStartedActivity call consumes one intent, so each round sees only its own.
        int[] entries = {R.id.setting_camera, R.id.setting_video, R.id.setting_date, R.id.setting_info,
                R.id.setting_info2, R.id.setting_info3, R.id.setting_info4, R.id.setting_info5};
        Class<?>[] screens = {CameraSettingActivity.class, VidoSettingActivity.class, DateActivity.class, Activity_info.class,
                Activity_info2.class, Activity_info3.class, Activity_info4.class, Activity_info5.class};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // A tap on the system entry opens the system settings (callintent).
        View system = hub.findViewById(R.id.setting_system);
        // A down at time 0 and an up at time 10 at the same point make up the tap.
        system.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        system.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(SystemSettingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Language and screen auto-off change the camera's values; the firmware version shows. */
    @Test
    public void systemSettingsChangeTheCamera() throws Exception {
        openHub();
        final SystemSettingActivity screen = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The firmware version is checked straight after setup, with no wait.
        assertEquals(camera.firmware, screen.fwVersionText.getText().toString());
        assertTrue(screen.languageEnButton.isChecked());
        // The auto-off buttons are clicked only once screenPoweroffOptions has loaded.
        waitFor(() -> screen.screenPoweroffOptions != null);

        screen.languageJpButton.performClick();
        waitFor(() -> screen.language.equals("JA"));
        screen.screenSave3Button.performClick();
        waitFor(() -> screen.autoScreenPoweroff.equals("3 min"));
        // Values are read back through app.mCamera, so they must have reached the camera and not
        // just the screen fields.
        assertEquals("JA", app.mCamera.getSetting("language").get("param"));
        assertEquals("3 min", app.mCamera.getSetting("auto_screen_poweroff").get("param"));
    }

    /** Each choice on the camera screen changes the camera's value and the screen shows it. */
    @Test
    public void cameraSettingsChangeTheCamera() throws Exception {
        camera.settings.put(14, new byte[]{3, 3, 5, 8});   // photo sizes 3M, 5M, 8M, as the screen lists them
        openHub();
        final CameraSettingActivity screen = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        // The night-off radio being checked marks that the screen has read the camera; the other
        // initial checks follow from that read.
        waitFor(() -> screen.nightOffRadio.isChecked());
        assertTrue(screen.resolution3mRadio.isChecked());
        assertTrue(screen.stampDateRadio.isChecked());
        assertTrue(screen.rotateDownRadio.isChecked());
        // The EV label starts at 0.0.
        assertEquals("0.0", screen.point_value.getText().toString());

        screen.resolution5mRadio.performClick();
        // Each change waits for both its field and the progress dialog closing, so the next click
        // does not start while the previous set is still running.
        waitFor(() -> "5M".equals(screen.currentResolution) && !screen.progressDialog.isShowing());
        screen.stampOnlyRadio.performClick();
        waitFor(() -> "date".equals(screen.currentStamp) && !screen.progressDialog.isShowing());
        screen.rotateUpRadio.performClick();
        waitFor(() -> "on".equals(screen.currentRotate) && !screen.progressDialog.isShowing());
        screen.nightNightRadio.performClick();
        waitFor(() -> screen.nightMode == 1 && !screen.progressDialog.isShowing());
        screen.seekBar_bn.setProgress(72);   // the EV slider dragged to +1.0 and let go
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called directly
        // to send the value.
        shadowOf((SeekBar) screen.seekBar_bn).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar_bn);
        waitFor(() -> "+1.0".equals(screen.currentEv) && !screen.progressDialog.isShowing());

        assertEquals("5M", app.mCamera.getSetting("photo_resolution").get("param"));
        assertEquals("date", app.mCamera.getSetting("photo_stamp").get("param"));
        assertEquals("on", app.mCamera.getSetting("sensor_rotate").get("param"));
        // Night mode is checked on the camera's own field rather than through getSetting.
        assertEquals(1, camera.nightMode);
        assertEquals("+1.0", app.mCamera.getSetting("video_ev").get("param"));
        assertTrue(screen.resolution5mRadio.isChecked() && screen.stampOnlyRadio.isChecked()
                && screen.rotateUpRadio.isChecked() && screen.nightNightRadio.isChecked());
        assertEquals("+1.0", screen.point_value.getText().toString());
        // A camera setting change must flag the main screen's player for restart and set
        // upordown_flag on the registered MainActivity2.
        assertTrue(SettingActivity2.isNeedRestartPlayer);
        assertTrue(MainActivity2.this_obj_value.upordown_flag);
    }

    /**
     * Loop recording, parking time-lapse and G-sensor sensitivity, with their hints; the hub reads
     * the changed values again when it is back in front, so the screen opened again shows them.
     */
    @Test
    public void videoSettingsChangeTheCameraWithTheirHints() throws Exception {
        camera.settings.put(11, new byte[]{1});            // parking time-lapse on, every 10 s
        camera.settings.put(12, new byte[]{10, 0, 0, 0});
        final SettingActivity2 hub = openHub();
        final VidoSettingActivity screen = Robolectric.buildActivity(VidoSettingActivity.class).setup().get();
        // The initial choices are checked straight after setup, with no wait.
        assertTrue(screen.min1Button.isChecked() && screen.park10sButton.isChecked() && screen.sensitivityLevel2Button.isChecked());
        assertEquals(app.getString(R.string.dashCam_video_setting_park_record_10s_description), screen.parkHintText.getText().toString());

        screen.min3Button.performClick();
        waitFor(() -> "3 min".equals(screen.falg_check_min) && !screen.progressDialog.isShowing());
        screen.park5sButton.performClick();
        waitFor(() -> "5 sec".equals(screen.park_recrod) && !screen.progressDialog.isShowing());
        screen.sensitivityLevel4Button.performClick();
        waitFor(() -> "level4".equals(screen.falg_lv) && !screen.progressDialog.isShowing());

        assertEquals("3 min", app.mCamera.getSetting("video_cyclic").get("param"));
        assertEquals("5000000 sec", app.mCamera.getSetting("video_timelapse").get("param"));
        assertEquals("level4", app.mCamera.getSetting("sensor_sensitivity").get("param"));
        assertEquals(app.getString(R.string.dashCam_video_setting_park_record_5s_description), screen.parkHintText.getText().toString());
        assertEquals(app.getString(R.string.dashCam_video_setting_sensitive_level_4), screen.sensitivityHintText.getText().toString());
        assertEquals(View.VISIBLE, screen.parkHintText.getVisibility());
        assertEquals(View.VISIBLE, screen.sensitivityHintText.getVisibility());

        // Compared by reference: after the screen closes and the hub goes through restart and
        // resume, getSettingsList must be a newly loaded object.
        final Object before = hub.getSettingsList;
        screen.finish();
        hubShown.pause().stop().restart().resume();
        waitFor(() -> hub.getSettingsList != before);
        // A new VidoSettingActivity opened after the reload must show all three changed choices.
        VidoSettingActivity again = Robolectric.buildActivity(VidoSettingActivity.class).setup().get();
        assertTrue(again.min3Button.isChecked() && again.park5sButton.isChecked() && again.sensitivityLevel4Button.isChecked());
    }

    /** A change while recording stops it and says "try again"; a busy camera puts the choice back. */
    @Test
    public void recordingIsStoppedForAChangeAndABusyCameraPutsTheChoiceBack() throws Exception {
        openHub();
        final VidoSettingActivity screen = Robolectric.buildActivity(VidoSettingActivity.class).setup().get();
        // Recording is turned on in the camera only after the screen has been set up.
        camera.recordStart = System.currentTimeMillis();
        camera.recording = true;

        screen.min5Button.performClick();
        // The try-again dialog appears, and the assertions below show the change was still applied
        // and recording stopped.
        waitFor(() -> screen.dialog.isShowing());
        assertFalse(camera.recording);
        assertEquals("5 min", app.mCamera.getSetting("video_cyclic").get("param"));
        assertEquals("5 min", screen.falg_check_min);
        assertEquals(app.getString(R.string.recording_tryage), ((TextView) screen.dialog.findViewById(R.id.message_txt)).getText().toString());
        screen.dialog.findViewById(R.id.deviceName_ok).performClick();
        // The OK button closes the dialog.
        assertFalse(screen.dialog.isShowing());

        camera.refusals.put(19, 0x0E);   // the sensitivity set command: busy
        screen.sensitivityLevel1Button.performClick();
        // The banner's text stays after its timer hides it; an earlier banner's hide may land first.
        waitFor(() -> !screen.progressDialog.isShowing()
                && app.getString(R.string.camera_busy).equals(screen.recordStatusText.getText().toString()));
        // The refused level1 leaves level2 checked, the hint hidden and the camera's value at
        // level2.
        assertTrue(screen.sensitivityLevel2Button.isChecked());
        assertEquals(View.INVISIBLE, screen.sensitivityHintText.getVisibility());
        assertEquals("level2", app.mCamera.getSetting("sensor_sensitivity").get("param"));
    }

    /** The picked date and time is set on the camera and the screen closes with its message. */
    @Test
    public void pickedDateIsSetOnTheCameraAndTheScreenCloses() throws Exception {
        openHub();
        final DateActivity screen = Robolectric.buildActivity(DateActivity.class).setup().get();
        Calendar picked = Calendar.getInstance();
        // Calendar.set leaves seconds and milliseconds from the current time, so only the minute
        // prefix of the camera clock is checked.
        picked.set(2025, Calendar.MARCH, 5, 14, 7);
        ((SingleDateAndTimePicker) screen.findViewById(R.id.single_day_picker)).setDate(picked.getTime());

        screen.confirmButton.performClick();
        waitFor(() -> app.getString(R.string.success_message).equals(screen.statusText.getText().toString()));
        // The camera clock's string form must start with 2025-03-05T14:07, the picked date and
        // time.
        assertTrue(camera.clock().toString().startsWith("2025-03-05T14:07"));
        // The screen finishes after showing the success text.
        waitFor(screen::isFinishing);
    }

    /** The info pages open and close. */
    @Test
    public void infoPagesOpenAndClose() {
        // The info pages need no camera session; each one's close_bn must finish it.
        List<Class<? extends Activity>> pages = Arrays.asList(Activity_info.class, Activity_info2.class,
                Activity_info3.class, Activity_info4.class, Activity_info5.class);
        for (Class<? extends Activity> page : pages) {
            Activity screen = Robolectric.buildActivity(page).setup().get();
            screen.findViewById(R.id.close_bn).performClick();
            assertTrue(page.getSimpleName(), screen.isFinishing());
        }
    }
}

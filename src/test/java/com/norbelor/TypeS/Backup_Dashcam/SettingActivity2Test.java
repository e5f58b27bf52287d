package com.norbelor.TypeS.Backup_Dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.camera.remote.OtusSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/** Issue 9, job 1: the settings hub loads the camera's settings (retrycmd 6) and opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInCamera camera;

    @After
    public void tearDown() {
        if (camera != null)
            camera.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    ExampleApplication app;

    /** The stand-in camera on the address setting, its session open behind the licence check, and the hub open. */
    SettingActivity2 openHub() throws Exception {
        app = (ExampleApplication) RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        camera = StandInCamera.start(port, folder.newFolder("sd"));
        MainActivity2.IP_ADDRESS = "127.0.0.1:" + port;
        app.connect = app.mCamera.core.connectWith(new OtusSession(), MainActivity2.IP_ADDRESS, null, null, false, 5000);
        assertEquals(0, app.connect.get("errorCode"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(new WifiInfo.Builder().setSsid("TYPE_S_360_Cam_0001".getBytes(StandardCharsets.UTF_8)).build());
        app.m_retrycmd.addactivity(Robolectric.buildActivity(MainActivity2.class).get());

        final SettingActivity2 hub = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        waitFor(() -> hub.getSettingsList != null);
        return hub;
    }

    @Test
    public void hubLoadsTheSettingsAndOpensEachScreen() throws Exception {
        SettingActivity2 hub = openHub();
        assertEquals(0, hub.getSettingsList.get("errorCode"));
        assertEquals("EN", hub.getSettingsList.get("language"));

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
        system.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        system.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(SystemSettingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 9, job 6: language and screen auto-off change the camera's values; the firmware version shows. */
    @Test
    public void systemSettingsChangeTheCamera() throws Exception {
        openHub();
        final SystemSettingActivity screen = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(camera.firmware, screen.fwVersionText.getText().toString());
        assertTrue(screen.languageEnButton.isChecked());
        waitFor(() -> screen.screenPoweroffOptions != null);

        screen.languageJpButton.performClick();
        waitFor(() -> screen.language.equals("JA"));
        screen.screenSave3Button.performClick();
        waitFor(() -> screen.autoScreenPoweroff.equals("3 min"));
        assertEquals("JA", app.mCamera.getSetting("language").get("param"));
        assertEquals("3 min", app.mCamera.getSetting("auto_screen_poweroff").get("param"));
    }
}

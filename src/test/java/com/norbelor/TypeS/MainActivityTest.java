/*
 * Robolectric tests for the launcher's location permission and GPS handling, its remembered dash
 * camera choice, and a push notification opening it. setGps installs a location service whose
 * boolean answers follow a flag, and each launcher test sets it before Start.launch. deny plays
 * the system's reply to a permission request. @Before clears the static
 * MainActivity2.this_obj_value, which other tests set.
 */
package com.norbelor.TypeS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.os.Looper;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The launcher, and a push notification opening it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The phone's GPS switch, as Settings.Secure reads it from the location service, which knows its providers' names. */
    public static void setGps(final boolean on) {
        // A dynamic proxy answers every ILocationManager call: non-boolean methods get null, and
        // boolean ones get the flag, except that when the first argument is a String the answer is
        // true only for the gps and network provider names. So with on true those two providers
        // report enabled and any other name disabled; with on false every boolean is false.
        ILocationManager service = (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                new Class<?>[]{ILocationManager.class},
                (proxy, method, args) -> method.getReturnType() != boolean.class ? null
                        : (Object) (on && (args == null || !(args[0] instanceof String) || Arrays.asList(
                                LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).contains(args[0]))));
        // Registers the proxy as the location binder, so lookups of the location service reach it.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, service);
    }

    @Before
    public void noCameraScreenYet() {
        MainActivity2.this_obj_value = null;
    }

    @Test
    public void asksForLocationAndWarnsWhenGpsIsOff() throws Exception {
        setGps(false);
        MainActivity launcher = (MainActivity) Start.launch();

        // The launcher must have asked for fine location on start.
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // With GPS off, the latest alert dialog must show the please_turn_on_gps message.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(launcher.getString(R.string.please_turn_on_gps), shadowOf(warning).getMessage().toString());
    }

    @Test
    public void aDenialWithLocationOnAsksAgainWithoutAWarning() throws Exception {
        setGps(true);
        MainActivity launcher = (MainActivity) Start.launch();
        ShadowActivity.PermissionsRequest first = shadowOf(launcher).getLastRequestedPermission();
        // Marking the rationale as showable makes the denial count as not final, so the launcher
        // is expected to ask again.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);

        deny(launcher, first);
        // A different request object means a second request was made.
        assertNotSame(first, shadowOf(launcher).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDenialForGoodIsNotAskedAgain() throws Exception {
        setGps(true);
        MainActivity launcher = (MainActivity) Start.launch();
        ShadowActivity.PermissionsRequest first = shadowOf(launcher).getLastRequestedPermission();

        deny(launcher, first);
        // Without the rationale flag the denial counts as final: the last request is still the
        // first one.
        assertSame(first, shadowOf(launcher).getLastRequestedPermission());
    }

    private static void deny(MainActivity launcher, ShadowActivity.PermissionsRequest request) {
        // the system's answer ends the pending request before it reaches the activity
        ReflectionHelpers.setField(Activity.class, launcher, "mHasCurrentPermissionsRequest", false);
        // Answers the request with two PERMISSION_DENIED results.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void turningWhileLocationIsAskedKeepsTheLauncherUpWithoutAWarning() throws Exception {
        setGps(true);
        // Start.launch is used only to get the launcher's intent; a second MainActivity is built
        // from it under a controller so its configuration can be changed.
        Intent intent = Start.launch().getIntent();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Configuration landscape = new Configuration(launcher.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // The configuration change recreates the activity; after idling, the new one must have
        // asked for fine location again without a GPS warning.
        launcher.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(launcher.get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dashCameraTileOpensTheCameraScreenAndTheNextStartReopensIt() throws Exception {
        // Granting both location permissions up front, with GPS on, lets the tile click run
        // without a permission prompt or warning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(true);
        MainActivity launcher = (MainActivity) Start.launch();

        launcher.dashCameraLayout.performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The choice is saved in lastProductSelect.db, and the next Start.launch reads it and
        // starts MainActivity2 again.
        assertEquals(MainActivity.PRODUCT_SELECT_DASH_CAMERA,
                new LastProductSelectDatabase(launcher, "lastProductSelect.db", null, 1).queryLastProductSelect());

        MainActivity next = (MainActivity) Start.launch();
        assertEquals(MainActivity2.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAPushNotificationOpensTheLauncher() {
        // A JPush notification-opened broadcast aimed at this package, with notification id 7.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.norbelor.TypeS")
                .setPackage("com.norbelor.TypeS").putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The launcher intent must carry OPENNOTYFUNCTION set to true.
        assertTrue(started.getBooleanExtra("OPENNOTYFUNCTION", false));
    }
}

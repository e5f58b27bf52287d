package com.norbelor.TypeS;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.norbelor.TypeS.Backup_Dashcam.retrycmd;
import com.zenlavik.util.CloudApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import standin.update.StandInUpdateServer;

/**
 * The program's start, kept out of the normal test run: {@code mvn -B -q test -Dtest=Start}.
 * Robolectric makes the application class the manifest names; then the manifest's MAIN/LAUNCHER
 * activity starts, and the screen it shows is written to target/launcher.png. The update servers the
 * app asks at its start are the stand-in (stubs/standin/update) on 127.0.0.1, publishing this version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static StandInUpdateServer updates;

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, the update servers' stand-in running. */
    public static Activity launch() throws ClassNotFoundException, IOException {
        if (updates == null) {
            File firmware = Files.createTempFile("firmware", ".bin").toFile();
            // Port 0 lets the system pick a free port; baseUrl() reports the one chosen.
            updates = StandInUpdateServer.start(0, firmware, "100", BuildConfig.VERSION_NAME);
        }
        retrycmd.UPDATE_SERVER = CloudApiClient.SERVER = updates.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails with ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the main-looper tasks the start posted, so the screenshot shows their result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the activity's window into target/NAME as a PNG. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The window is measured and laid out at the full display size, so the drawing fills the
        // bitmap it goes into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the stream fails if target does not exist
        // there.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        // the phone has given the app its location permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted before launch so the activity already has it when it starts.
        Activity activity = launch();
        File png = screenshot(activity, "launcher.png");
        System.out.println("Started " + activity.getApplication().getClass().getName() + ", then "
                + activity.getClass().getName() + "; its screen: " + png.getAbsolutePath());
    }
}

/*
 * Shows a bitmap in FNVRPhotoView and checks what reaches the view's MDVRLibrary: the same bitmap,
 * its size as the texture size, the resumed flag, the chosen projection mode and the view's own
 * GLSurfaceView.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.asha.vrlib.MDVRLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FNVRPhotoViewTest {

    @Test
    public void showsABitmapOnTheSphere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FNVRPhotoView view = new FNVRPhotoView(activity);
        activity.setContentView(view);
        // The 640x320 size is expected back unchanged as the texture width and height.
        Bitmap photo = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);

        view.setBitmap(photo);
        // The mode is set through the library yet read back from the view; idling the main looper
        // runs any posted work before the checks.
        view.getVRLibrary().switchProjectionMode(activity, 228);
        shadowOf(Looper.getMainLooper()).idle();

        MDVRLibrary library = view.getVRLibrary();
        assertSame(photo, library.bitmap);
        assertEquals(640, library.textureWidth);
        assertEquals(320, library.textureHeight);
        assertTrue(library.resumed);
        assertEquals(228, view.getProjectionMode());
        assertSame(view.glSurfaceView, library.glSurfaceView);
        // Portrait: the sphere takes the top half's height of the screen.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, view.getLayoutParams().height);
    }
}

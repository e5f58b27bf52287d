/*
 * Checks that TextureRenderView keeps the surface it was given, so a render callback added later
 * is still told about it.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextureRenderViewTest {

    @Test
    public void aLateCallbackIsToldTheSurfaceThatAlreadyExists() {
        TextureRenderView view = new TextureRenderView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        // The listener is driven directly: the surface arrives at 1920x1080 and changes to
        // 1280x720 before any callback exists.
        view.surfaceListener.onSurfaceTextureAvailable(texture, 1920, 1080);
        view.surfaceListener.onSurfaceTextureSizeChanged(texture, 1280, 720);

        final List<String> told = new ArrayList<>();
        // On registration the callback at once gets onSurfaceCreated and then onSurfaceChanged,
        // both with the latest 1280x720 size, the holder hands back the same SurfaceTexture, and
        // no destroy is reported.
        view.addRenderCallback(new IRenderView.IRenderCallback() {
            public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
                told.add("created " + width + "x" + height);
                assertSame(texture, holder.getSurfaceTexture());
            }

            public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int width, int height) {
                told.add("changed " + width + "x" + height);
            }

            public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {
                told.add("destroyed");
            }
        });
        assertEquals(List.of("created 1280x720", "changed 1280x720"), told);
    }
}

/*
 * Supplies a fixed bitmap when the 360 library asks for one: it sizes the library texture to the
 * bitmap, delivers the bitmap, and then has the photo view redo its layout.
 */
package belrino.vr.photo;

import android.graphics.Bitmap;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class BitmapPhotoProvider implements MDVRLibrary.IBitmapProvider {

    public final Bitmap bitmap;
    public final FNVRPhotoView view;

    public BitmapPhotoProvider(FNVRPhotoView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
        // With a null bitmap the callback is never invoked and the layout is left unchanged.
        if (bitmap != null) {
            MDVRLibrary library = view.vrLibrary;
            // A null library only skips the resize; the bitmap is still delivered.
            if (library != null) {
                library.onTextureResize(bitmap.getWidth(), bitmap.getHeight());
            }
            callback.texture(bitmap);
            view.adjustLayout();
        }
    }
}

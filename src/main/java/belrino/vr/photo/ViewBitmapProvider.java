/*
 * When the 360 library asks for a bitmap, hands the request to the photo view's loadPhoto with the
 * view's uri and the library callback.
 */
package belrino.vr.photo;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class ViewBitmapProvider implements MDVRLibrary.IBitmapProvider {

    public final FNVRPhotoView view;

    public ViewBitmapProvider(FNVRPhotoView view) {
        this.view = view;
    }

    @Override
    public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
        // The uri is read at request time, so a uri changed after construction is the one that
        // gets loaded.
        view.loadPhoto(view.uri, callback);
    }
}

/*
 * When the 360 library reports an unsupported mode, clears the static motion-support flag shared
 * by every photo view; the mode and constructor argument are ignored.
 */
package belrino.vr.photo;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class PhotoNotSupportListenerAlt implements MDVRLibrary.INotSupportCallback {

    @Override
    public void onNotSupport(int mode) {
        FNVRPhotoView.motionSupport = false;
    }

    public PhotoNotSupportListenerAlt(FNVRPhotoView fnvrPhotoView) {
    }
}

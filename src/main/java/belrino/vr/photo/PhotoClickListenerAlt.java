/*
 * Gesture listener for the photo view that keeps no reference to it; onClick has an empty body, so
 * clicks do nothing.
 */
package belrino.vr.photo;

import android.view.MotionEvent;

import com.asha.vrlib.MDVRLibrary;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

public class PhotoClickListenerAlt implements MDVRLibrary.IGestureListener {

    public PhotoClickListenerAlt(FNVRPhotoView fnvrPhotoView) {
    }

    @Override
    public void onClick(MotionEvent event) {

    }
}

/*
 * Switches MainActivity2's controls between the video and photo layouts according to the camera
 * mode string given at construction.
 */
package app.command;

import android.view.View;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.R;

/**
 * view mode task for MainActivity2
 */
public class ViewModeTask implements Runnable {
    public final MainActivity2 activity;
    public final String mode;

    public ViewModeTask(MainActivity2 mainActivity, String viewMode) {
        activity = mainActivity;
        mode = viewMode;
    }

    @Override
    public void run() {
        // "video" shows the mute and record layouts and hides the photo shutter; "photo" does the
        // reverse. INVISIBLE keeps each hidden layout's space, so nothing shifts. Any other mode
        // changes nothing, and a null mode throws NullPointerException.
        if (mode.equals("video")) {
            activity.muteLayout.setVisibility(View.VISIBLE);
            activity.recordLayout.setVisibility(View.VISIBLE);
            activity.photoShutterLayout.setVisibility(View.INVISIBLE);
            activity.cameraModeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_video));
        } else if (mode.equals("photo")) {
            activity.muteLayout.setVisibility(View.INVISIBLE);
            activity.recordLayout.setVisibility(View.INVISIBLE);
            activity.photoShutterLayout.setVisibility(View.VISIBLE);
            activity.cameraModeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_photo));
        }
    }
}

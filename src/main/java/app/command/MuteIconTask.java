/*
 * Sets MainActivity2's mute icon from a video_audio value. InitCameraTask posts it to the UI
 * thread.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.R;

public class MuteIconTask implements Runnable{
    public final MainActivity2 activity;
    public final String mute;

    public MuteIconTask(MainActivity2 mainActivity,String mute){
        this.activity = mainActivity;
        this.mute = mute;
    }
    @Override
    public void run() {
        // "on" shows the mute_off image and "off" shows mute_on. Any other value leaves the icon
        // unchanged, and a null mute throws NullPointerException.
        if (mute.equals("on")) {
            activity.muteIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.mute_off));
        } else if (mute.equals("off")) {
            activity.muteIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.mute_on));
        }
    }
}

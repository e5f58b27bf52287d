/*
 * Starts playback for PlayerActivity. It builds the FNVRVideoView into videoContainer only when
 * none exists yet, plays playUrl, then sets interaction and projection modes chosen from
 * vrInfo[1]. Because the view stays on the activity, a second run replays into the same view
 * instead of adding another.
 */
package app.command;

import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norbelor.TypeS.Backup_Dashcam.PlayerActivity;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

/**
 * player for PlayerActivity use
 */
public class PlayerStartTask implements Runnable {
    public final PlayerActivity activity;

    public PlayerStartTask(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void run() {
        // The new view is sized -1 (MATCH_PARENT) both ways and placed at index 0, under existing
        // children. It gets the activity's playerListener before any play call.
        if (activity.vrVideoView == null) {
            activity.vrVideoView = new FNVRVideoView(activity, 1);
            activity.vrVideoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            new RelativeLayout.LayoutParams(-1, -1);
            activity.videoContainer.addView(activity.vrVideoView, 0);
            activity.vrVideoView.setOnFN360PlayerListener(activity.playerListener);
            activity.vrVideoView.setLiveDecoding(false);
        }
        Uri uri = Uri.parse(activity.playUrl);
        activity.vrVideoView.play(uri);
        // Worked cases: vrInfo[1] of 0 gives projection 207 and returns early; 1 gives 218; 2 or
        // any other value gives 228. Interactive mode is 2 every time, and vrInfo[1] must not be
        // null.
        if (activity.vrInfo[1].intValue() == 0) {
            activity.vrVideoView.getVRLibrary().switchInteractiveMode(activity, 2);
            activity.vrVideoView.getVRLibrary().switchProjectionMode(activity, 207);
            return;
        }
        activity.vrVideoView.getVRLibrary().switchInteractiveMode(activity, 2);
        if (activity.vrInfo[1].intValue() == 1) {
            activity.vrVideoView.getVRLibrary().switchProjectionMode(activity, 218);
        } else {
            activity.vrVideoView.getVRLibrary().switchProjectionMode(activity, 228);
        }
    }
}

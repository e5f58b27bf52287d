/*
 * Creates Player_nomap_Activity's FNVRVideoView on the first run, plays the activity's playUrl and
 * picks interaction and projection modes from vrInfo[1]. The view is stored on the activity, so
 * later runs reuse it and repeat only playback and mode switching.
 */
package app.command;

import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norbelor.TypeS.Backup_Dashcam.Player_nomap_Activity;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

/**
 * Player_nomap_Activity use.
 */
public class PlayerNomapStartTask implements Runnable {
    public final Player_nomap_Activity activity;

    public PlayerNomapStartTask(Player_nomap_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The view is built once, given -1 (MATCH_PARENT) for both dimensions and inserted at
        // child index 0 so it is drawn beneath the layout's other children. It is then wired to
        // the activity's player listener.
        if (activity.videoView == null) {
            activity.videoView = new FNVRVideoView(activity, 1);
            activity.videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            new RelativeLayout.LayoutParams(-1, -1);
            activity.videoLayout.addView(activity.videoView, 0);
            activity.videoView.setOnFN360PlayerListener(activity.playerListener);
            activity.videoView.setLiveDecoding(false);
        }
        // playUrl must be non-null; Uri.parse throws NullPointerException on null.
        Uri uri = Uri.parse(activity.playUrl);
        activity.videoView.play(uri);
        // vrInfo needs a non-null entry at index 1. A value of 0 selects projection 207, 1 selects
        // 218 and anything else 228. Interactive mode 2 is set in all three cases.
        if (activity.vrInfo[1].intValue() == 0) {
            activity.videoView.getVRLibrary().switchInteractiveMode(activity, 2);
            activity.videoView.getVRLibrary().switchProjectionMode(activity, 207);
            return;
        }
        activity.videoView.getVRLibrary().switchInteractiveMode(activity, 2);
        if (activity.vrInfo[1].intValue() == 1) {
            activity.videoView.getVRLibrary().switchProjectionMode(activity, 218);
        } else {
            activity.videoView.getVRLibrary().switchProjectionMode(activity, 228);
        }
    }
}

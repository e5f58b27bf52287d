package com.norbelor.TypeS.Backup_Dashcam;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

/**
 * Plays a camera video from its URL (extras play_url, smb_url, play_name). It is the screen of
 * Player_nomap_Activity, whose view PlayerStartTask makes and plays in videoContainer.
 */
public class PlayerActivity extends Player_nomap_Activity {

    public FNVRVideoView vrVideoView;
    public RelativeLayout videoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only after super.onCreate; videoContainer is the same view as the parent's
        // videoLayout.
        videoContainer = videoLayout;
    }
}

/*
 * Prepared-event listener for the VR video view; its constructor discards the view and onPrepared
 * does nothing.
 */
package belrino.vr.photo;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {

    public VideoPreparedListener(FNVRVideoView view) {
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

    }
}

/*
 * Passes each new video frame size from the media player to the VR library so its texture is
 * resized to match.
 */
package belrino.vr.photo;

import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoSizeChangedListener implements IMediaPlayer.OnVideoSizeChangedListener{

    public final FNVRVideoView view;

    public VideoSizeChangedListener(FNVRVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // The sample aspect ratio values are not used, and the library is fetched from the view at
        // each event.
        view.getVRLibrary().onTextureResize(width, height);
    }
}

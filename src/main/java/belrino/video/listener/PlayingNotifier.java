/*
 * When run, shows the playing state on the view's controller, then reports playback to the view's
 * listener, skipping whichever of the two is null.
 */
package belrino.video.listener;

import com.zenlavik.player.fnplayerlib.BelriNo.FNVideoView;

public class PlayingNotifier implements Runnable {
    public final FNVideoView view;

    public PlayingNotifier(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if(view.videoController != null) {
            view.videoController.showPlaying();
        }

        if(view.fnViewListener != null) {
            view.fnViewListener.onPlaying(view);
        }
    }
}

/*
 * When run, shows the paused state on the view's controller, then reports the pause to the view's
 * listener, skipping whichever of the two is null.
 */
package belrino.video.listener;

import com.zenlavik.player.fnplayerlib.BelriNo.FNVideoView;

public class PauseNotifier implements Runnable {
    public final FNVideoView view;

    public PauseNotifier(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if(view.videoController != null) {
            view.videoController.showPaused();
        }

        if(view.fnViewListener != null) {
            view.fnViewListener.onPause(view);
        }
    }
}

/*
 * When run, shows the stopped state on the view's controller, then reports completion to the
 * view's listener, skipping whichever of the two is null.
 */
package belrino.video.listener;

import com.zenlavik.player.fnplayerlib.BelriNo.FNVideoView;

public class CompletionNotifier implements Runnable {
    public final FNVideoView view;

    public CompletionNotifier(FNVideoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if(view.videoController != null) {
            view.videoController.showStopped();
        }

        if(view.fnViewListener != null) {
            view.fnViewListener.onCompletion(view);
        }
    }
}

/*
 * When run, pushes one position and duration pair to the view controller's progress display and
 * then to the view's listener, skipping whichever of the two is null.
 */
package belrino.video.listener;

import com.zenlavik.player.fnplayerlib.BelriNo.FNVideoView;

public class TimeChangeNotifier implements Runnable {
    /**
     * Both numbers are fixed at construction, so a run reports them even if playback has moved on
     * since.
     */
    public final long current;
    public final long duration;
    public final FNVideoView view;

    public TimeChangeNotifier(FNVideoView view, long current, long duration) {
        this.view = view;
        this.current = current;
        this.duration = duration;
    }

    @Override
    public void run() {
        if(view.videoController != null) {
            view.videoController.updateProgress(current, duration);
        }

        if(view.fnViewListener != null) {
            view.fnViewListener.onTimeChange(view, current, duration);
        }
    }
}

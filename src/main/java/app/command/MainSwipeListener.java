/*
 * Swipe listener for MainActivity2 that acts only on a left swipe; the other three directions do
 * nothing.
 */
package app.command;

import android.content.Context;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.Backup_Dashcam.OnSwipeTouchListener;

public class MainSwipeListener extends OnSwipeTouchListener {
    public final MainActivity2 activity;
    public final boolean refresh;

    public MainSwipeListener(MainActivity2 activity, Context context, boolean refresh) {
        super(context);
        this.activity = activity;
        this.refresh = refresh;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
        // Clears sild_open, runs displayModeLayoutSlideLeft, and removes root2's touch listener,
        // so root2 gets no further touch callbacks until a listener is set again.
        this.activity.sild_open.set(false);
        this.activity.setSliderMenuAnimation(this.activity.displayModeLayoutSlideLeft);
        this.activity.root2.setOnTouchListener(null);
        // The refresh flag, fixed at construction, decides whether setSliderEnabled(true) also
        // runs.
        if (this.refresh) {
            this.activity.setSliderEnabled(true);
        }

    }

    public void onSwipeBottom() {
    }

    public void onSwipeTop() {
    }
}

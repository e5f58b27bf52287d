/*
 * Turns touch streams into four swipe callbacks. onTouch feeds every event to a GestureDetector,
 * whose listener classifies each fling by its dominant axis and calls one of the empty onSwipe
 * hooks, which a subclass overrides.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector( context, new SwipeGestureListener() );
    }

    /**
     * Returns the detector's result; because onDown returns true, ACTION_DOWN is reported as
     * consumed and the view keeps receiving the rest of the gesture.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
        return gestureDetector.onTouchEvent( event );
    }

    /**
     * Empty hooks; a subclass overrides the directions it needs.
     */
    public void onSwipeLeft() {
    }
    public void onSwipeRight() {
    }
    public void onSwipeBottom() {
    }
    public void onSwipeTop() {
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e, MotionEvent event2, float velocityX, float velocityY) {
            try
            {
                float dY = event2.getY() - e.getY();
                float dX = event2.getX() - e.getX();
                // the dominant axis decides between a vertical and a horizontal swipe
                if (Math.abs( dX ) <= Math.abs( dY ))
                {
                    // Both the travel and the speed along the axis must exceed 100 (pixels and
                    // pixels per second); equal |dX| and |dY| count as vertical.
                    if (Math.abs( dY ) > 100 && Math.abs( velocityY ) > 100)
                    {
                        if (dY > 0)
                        {
                            onSwipeBottom();
                        }
                        else
                        {
                            onSwipeTop();
                        }
                    }
                }
                else if (Math.abs( dX ) > 100 && Math.abs( velocityX ) > 100)
                {
                    // For example, start x 200, end x 350, velocityX 800: dX = 150 > 100 and dX >
                    // 0, so onSwipeRight runs. Screen y grows downward, so dY > 0 above means a
                    // swipe toward the bottom.
                    if (dX > 0)
                    {
                        onSwipeRight();
                    }
                    else
                    {
                        onSwipeLeft();
                    }
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            // Always false, so the fling is never reported as handled.
            return false;
        }
    }
}

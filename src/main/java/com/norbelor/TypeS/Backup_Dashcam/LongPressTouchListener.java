/*
 * Tells a short tap from a long press on one view. ACTION_DOWN records the start point and posts
 * LongPressRunnable on the handler after delayMillis, and moving more than 50 pixels on either
 * axis cancels that post. On ACTION_UP, if the runnable never fired, it calls the activity's
 * callintent as the tap action. The longPressed flag is shared with the runnable, so each gesture
 * yields either the long-click or the tap; a gesture cancelled by movement still ends as a tap.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class LongPressTouchListener implements View.OnTouchListener {

    public final SettingActivity2 activity;
    public final Handler handler;
    public final long delayMillis;
    public final View.OnLongClickListener listener;
    public final View view;

    public boolean longPressed;
    public Runnable longPressRunnable;

    public int startX,startY;
    public LongPressTouchListener(SettingActivity2 activity,Handler handler, long delayMillis, View.OnLongClickListener listener, View view) {
        this.activity = activity;
        this.handler = handler;
        this.delayMillis = delayMillis;
        this.listener = listener;
        this.view = view;
        longPressed = false;

        longPressRunnable = new LongPressRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int downX = (int) event.getX();
        int downY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any callback left from an earlier gesture keeps only one long-press
                // timer pending.
                handler.removeCallbacks(longPressRunnable);
                startX = downX;
                startY = downY;
                longPressed = false;
                handler.postDelayed(longPressRunnable,delayMillis);

                break;

            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the ACTION_DOWN point, not from the previous move.
                if (Math.abs(startX - downX) > 50 || Math.abs(startY - downY) > 50) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;

            case MotionEvent.ACTION_UP:
                if(!longPressed) {
                    activity.callintent();
                    longPressed = true;
                }
                handler.removeCallbacks(longPressRunnable);
                break;
        }
        // Every event is consumed, so the view's own click and long-click handling never receives
        // them.
        return true;
    }
}

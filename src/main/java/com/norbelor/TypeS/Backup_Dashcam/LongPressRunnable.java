/*
 * Posted by LongPressTouchListener after the hold delay. If a listener exists, it fires the
 * long-click callback on the view, then sets longPressed so the later ACTION_UP skips the tap
 * action.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.view.View;

public class LongPressRunnable implements Runnable {

    public final LongPressTouchListener outer;

    public LongPressRunnable(LongPressTouchListener outer) {

        this.outer = outer;
    }

    @Override
    public void run() {

        if (outer.listener != null) {

            outer.listener.onLongClick(outer.view);

            outer.longPressed = true;
        }
    }
}

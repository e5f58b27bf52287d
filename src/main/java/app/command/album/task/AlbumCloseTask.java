/*
 * Sends sessionHolder to the application's camera. Only on a zero errorCode does it check the
 * shared MainActivity2.nowRecording flag to decide on startRecord. Whatever the camera returns,
 * the album activity then finishes.
 */
package app.command.album.task;

import android.util.Log;

import app.util.TextHelper;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;

import java.util.HashMap;

/**
 * Reopens the camera session, starts recording again if it was on, then closes AlbumActivity.
 */
public class AlbumCloseTask implements Runnable {
    public final AlbumActivity activity;

    public AlbumCloseTask(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HashMap result = ((ExampleApplication) activity.getApplication()).mCamera.sessionHolder();
        // The result map must be non-null and hold errorCode, since that value is compared with
        // equals. Only an Integer 0 counts as success.
        if (TextHelper.appendAndGetMapValue(new StringBuilder(), activity.logPrefix, "startRecord -> sessionHolder:", result, "errorCode").equals(0)) {
            MainActivity2.nowRecording.get();
            // startRecord is sent only after a successful sessionHolder.
            if (MainActivity2.nowRecording.get()) {
                HashMap resultInner = ((ExampleApplication) activity.getApplication()).mCamera.startRecord();
                TextHelper.appendMapAndLog(new StringBuilder(), activity.logPrefix, "startRecord -> result:", resultInner);
            }
        } else {
            Log.e(activity.TAG, TextHelper.appendMapValueLabel(new StringBuilder(), activity.logPrefix, "startRecord -> sessionHolder fail result is ", result, "errorCode"));
        }
        // Placed outside the if, so the activity closes even when sessionHolder fails.
        activity.finish();
    }
}

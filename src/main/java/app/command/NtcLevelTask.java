package app.command;

import android.widget.Toast;

import com.norbelor.TypeS.Backup_Dashcam.advancedActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

/**
 * Sends the NTC level: the back value, the parking protection and the normal protection of that
 * level (advancedActivity2.ntcValues, parkingProtectionValues, normalValues), each as a raw
 * command, and shows them. The command bytes and values stand blank in advancedActivity2, as its
 * reads do; with no values for the level nothing is sent.
 */
public class NtcLevelTask implements Runnable {
    public final advancedActivity2 activity;
    public final int level;

    public NtcLevelTask(advancedActivity2 activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    public void run() {
        final advancedActivity2 act = this.activity;
        boolean done = false;
        // All three arrays must reach the level. Otherwise nothing is sent and the failure toast
        // shows.
        if (this.level < act.ntcValues.length && this.level < act.parkingProtectionValues.length
                && this.level < act.normalValues.length) {
            int[] values = {act.ntcValues[this.level], act.parkingProtectionValues[this.level], act.normalValues[this.level]};
            done = true;
            // Sent in order back, parking, normal. The first non-zero errorCode stops the rest,
            // and the values already sent stay on the camera without being stored here.
            for (int value : values) {
                HashMap result = ((ExampleApplication) act.getApplication()).mCamera.sendCommand(new byte[]{(byte) value});
                if (!result.get("errorCode").equals(0)) {
                    done = false;
                    break;
                }
            }
            if (done) {
                // The fields are written on this worker thread before the UI runnable is posted,
                // and that runnable reads them back.
                act.ntcBackValue = values[0];
                act.parkingProtectionValue = values[1];
                act.normalProtectionValue = values[2];
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        act.backSettingText.setText(act.getString(R.string.ntc_back_string) + " : " + act.ntcBackValue);
                        act.backParkingText.setText(act.getString(R.string.ntc_parking_protection) + " : " + act.parkingProtectionValue);
                        act.ntcNormalText.setText(act.getString(R.string.ntc_normal_protection) + " : " + act.normalProtectionValue);
                    }
                });
            }
        }
        showResult(act, done);
    }

    /**
     * Tells a failed level change (the camera refused it, or the screen has no value for it).
     */
    public static void showResult(final advancedActivity2 act, final boolean done) {
        // A successful change shows nothing. A failure posts fail_message through runOnUiThread,
        // so this may be called from a worker thread.
        if (done)
            return;
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act, act.getString(R.string.fail_message), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

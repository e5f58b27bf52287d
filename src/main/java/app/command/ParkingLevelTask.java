package app.command;

import com.norbelor.TypeS.Backup_Dashcam.advancedActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;

import java.util.HashMap;

/**
 * Sends the parking voltage level (advancedActivity2.parkingValues[level]) as a raw command. The
 * command bytes before the value stand blank in advancedActivity2, as its reads do.
 */
public class ParkingLevelTask implements Runnable {
    public final advancedActivity2 activity;
    public final int level;

    public ParkingLevelTask(advancedActivity2 activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    public void run() {
        boolean done = false;
        // A level past the end of parkingValues sends nothing and shows the failure toast.
        if (this.level < this.activity.parkingValues.length) {
            int value = this.activity.parkingValues[this.level];
            // Only the low eight bits of the value are sent.
            HashMap result = ((ExampleApplication) this.activity.getApplication()).mCamera.sendCommand(new byte[]{(byte) value});
            if (result.get("errorCode").equals(0)) {
                // parkingValue is stored only on errorCode 0. No text on the screen is updated
                // here.
                this.activity.parkingValue = value;
                done = true;
            }
        }
        NtcLevelTask.showResult(this.activity, done);
    }
}

package app.command;

import com.norbelor.TypeS.Backup_Dashcam.advancedActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

/**
 * Sends the battery protection level (advancedActivity2.batteryValues[level]; level 5 is off) as
 * a raw command and shows its voltages. The command bytes and values stand blank in
 * advancedActivity2, as its reads do; with no value for the level nothing is sent.
 */
public class BatteryLevelTask implements Runnable {
    public final advancedActivity2 activity;
    public final int level;

    public BatteryLevelTask(advancedActivity2 activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    public void run() {
        boolean done = false;
        // A level past the end of batteryValues sends nothing and counts as a failure. A negative
        // level throws instead.
        if (this.level < this.activity.batteryValues.length) {
            int value = this.activity.batteryValues[this.level];
            // Only the low eight bits of the value go out. For example, (byte) 300 sends 44.
            HashMap result = ((ExampleApplication) this.activity.getApplication()).mCamera.sendCommand(new byte[]{(byte) value});
            if (result.get("errorCode").equals(0)) {
                // evFlag changes only after the camera answers errorCode 0.
                this.activity.evFlag = value;
                done = true;
            }
        }
        if (done) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    advancedActivity2 act = BatteryLevelTask.this.activity;
                    // Level 5 shows the off strings. Any other level indexes lv1Voltages and
                    // lv2Voltages, so both must reach every level that batteryValues has.
                    if (BatteryLevelTask.this.level != 5) {
                        act.lv1Text.setText(act.getString(R.string.lv1voltage_str) + " : " + act.lv1Voltages[BatteryLevelTask.this.level]);
                        act.lv2Text.setText(act.getString(R.string.lv2voltage_str) + " : " + act.lv2Voltages[BatteryLevelTask.this.level]);
                    } else {
                        act.lv1Text.setText(act.getString(R.string.lv1voltage_str_off));
                        act.lv2Text.setText(act.getString(R.string.lv2voltage_str_off));
                    }
                }
            });
        }
        // showResult toasts only when done is false, so success is silent here.
        NtcLevelTask.showResult(this.activity, done);
    }
}

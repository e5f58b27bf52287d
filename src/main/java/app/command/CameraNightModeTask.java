/*
 * Sends a raw night-mode command to the application's shared camera object and shows the outcome
 * on a CameraSettingActivity. The run method waits on sendCommand and stores the new mode on the
 * activity only when errorCode is 0. It then posts UI work through runOnUiThread. Each posted
 * callback dismisses progressDialog and calls setNightModeEnabled with true, which reverses what
 * CameraPanelRevealTask sets up.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.Arrays;
import java.util.HashMap;

public class CameraNightModeTask implements Runnable {
    public final CameraSettingActivity activity;
    public final int nightMode;

    public CameraNightModeTask(CameraSettingActivity activity, int nightMode) {
        this.activity = activity;
        this.nightMode = nightMode;
    }

    public void run() {
        // The last byte is nightMode narrowed to a byte, so only its low 8 bits are sent: 1 sends
        // 0x01, and 257 would also send 0x01.
        byte[] nightModeCommand = new byte[]{(byte)4, (byte)3, (byte)3, (byte)6, (byte)this.nightMode};
        // sendCommand returns a map that is read by key. The errorCode entry must be present,
        // because a null from get would make the equals calls below throw.
        HashMap sendresultnightmode = ((ExampleApplication)this.activity.getApplication()).mCamera.sendCommand(nightModeCommand);
        String tag = this.activity.TAG;
        // equals(0) compares against a boxed Integer, so only an Integer 0 counts as success; a
        // Long or String 0 takes the failure branch.
        if (sendresultnightmode.get("errorCode").equals(0)) {
            // The activity field is written on the calling thread before any UI callback is
            // posted, and only on this zero-code path.
            this.activity.nightMode = this.nightMode;
            Object param = sendresultnightmode.get("param");
            // On success, the UI callback is posted only when the param entry is a byte array.
            if (param instanceof byte[]) {
                byte[] reply = (byte[])param;
                String logTag = this.activity.TAG;
                String logPrefix = this.activity.logPrefix;
                Arrays.toString(reply);
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraNightModeTask.this.activity.progressDialog.dismiss();
                        CameraSettingActivity.setNightModeEnabled(CameraNightModeTask.this.activity, true);
                    }
                });
            }
        } else {
            System.out.println("errrrrrrrrr" + sendresultnightmode.get("errorCode"));
            // On the busy (-13) path the night mode UI is reverted and released after the busy message.
            if (sendresultnightmode.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraNightModeTask.this.activity.showToast(CameraNightModeTask.this.activity.getString(R.string.camera_busy));
                        CameraNightModeTask.this.activity.progressDialog.dismiss();
                        CameraNightModeTask.this.activity.updateNightModeUi();
                        CameraSettingActivity.setNightModeEnabled(CameraNightModeTask.this.activity, true);
                    }
                });
            } else {
                // Any nonzero code other than -13 gets the generic fail_message text. Both failure
                // paths call updateNightModeUi before re-enabling; the success path does not.
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraNightModeTask.this.activity.showToast(CameraNightModeTask.this.activity.getString(R.string.fail_message));
                        CameraNightModeTask.this.activity.progressDialog.dismiss();
                        CameraNightModeTask.this.activity.updateNightModeUi();
                        CameraSettingActivity.setNightModeEnabled(CameraNightModeTask.this.activity, true);
                    }
                });
            }
        }

    }
}

/*
 * Shows the progress dialog, then calls setStampEnabled with false. CameraSettingTask's callbacks
 * later dismiss the dialog and pass true back.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;

public class CameraProgressRevealTask implements Runnable {
    public final CameraSettingActivity activity;

    public CameraProgressRevealTask(CameraSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.progressDialog.show();
        CameraSettingActivity.setStampEnabled(this.activity, false);
    }
}

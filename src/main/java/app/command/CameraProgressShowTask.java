/*
 * Shows the progress dialog and calls setRotateEnabled with false. CameraRestartTask's callbacks
 * later dismiss the dialog and pass true back.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;

public class CameraProgressShowTask implements Runnable {
    public final CameraSettingActivity activity;

    public CameraProgressShowTask(CameraSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.progressDialog.show();
        CameraSettingActivity.setRotateEnabled(this.activity, false);
    }
}

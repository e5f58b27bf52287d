/*
 * Calls setResolutionEnabled with false, then shows the progress dialog. CameraSettingRetryTask's
 * callbacks dismiss the dialog and pass true back.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;

public class CameraPanelShowTask implements Runnable {
    public final CameraSettingActivity activity;

    public CameraPanelShowTask(CameraSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        CameraSettingActivity.setResolutionEnabled(this.activity, false);
        this.activity.progressDialog.show();
    }
}

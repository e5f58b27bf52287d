/*
 * Calls setNightModeEnabled with false and shows the progress dialog. This is the UI state that
 * CameraNightModeTask's callbacks later reverse.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;

public class CameraPanelRevealTask implements Runnable {
    public final CameraSettingActivity activity;

    public CameraPanelRevealTask(CameraSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        CameraSettingActivity.setNightModeEnabled(this.activity, false);
        this.activity.progressDialog.show();
    }
}

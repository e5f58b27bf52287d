/*
 * Calls setSensitivityButtonsEnabled with false, then shows the VidoSettingActivity's progress
 * dialog. None of the tasks here passes true back to those buttons.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;

public class VideoFlagResetTask implements Runnable {
    public final VidoSettingActivity activity;

    public VideoFlagResetTask(VidoSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        VidoSettingActivity.setSensitivityButtonsEnabled(this.activity, false);
        this.activity.progressDialog.show();
    }
}

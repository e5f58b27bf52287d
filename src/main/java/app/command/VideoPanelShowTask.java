package app.command;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;

/**
 * Disables the park record buttons and shows progress before a park record change.
 */
public class VideoPanelShowTask implements Runnable {
    public final VidoSettingActivity activity;

    public VideoPanelShowTask(VidoSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        VidoSettingActivity.setParkRecordButtonsEnabled(this.activity, false);
        this.activity.progressDialog.show();
    }
}

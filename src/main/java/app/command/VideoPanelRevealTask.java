package app.command;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;

/**
 * Disables the minute-cycle buttons and shows progress before a loop record change.
 */
public class VideoPanelRevealTask implements Runnable {
    public final VidoSettingActivity activity;

    public VideoPanelRevealTask(VidoSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        VidoSettingActivity.setMinCycleButtonsEnabled(this.activity, false);
        this.activity.progressDialog.show();
    }
}

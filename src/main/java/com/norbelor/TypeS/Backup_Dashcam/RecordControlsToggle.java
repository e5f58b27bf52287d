/*
 * Enables or disables MainActivity2's recording-screen controls as a group, using full opacity for
 * enabled and 0.6 alpha for disabled, and passes the slider's state to setSliderEnabled. It
 * changes views, so it must run on the UI thread.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class RecordControlsToggle implements Runnable {
    public final MainActivity2 outer;
    public final boolean enabled;
    public RecordControlsToggle(MainActivity2 outer, boolean enabled) {
        this.outer = outer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            outer.settingLayout.setEnabled(true);
            outer.settingLayout.setAlpha(1);
            outer.settingIcon.setAlpha(1f);
            outer.setSliderEnabled(true);
            // The file controls are set only in this branch; the disable branch leaves fileLayout
            // and fileIcon as they were.
            outer.fileLayout.setEnabled(true);
            outer.fileLayout.setAlpha(1);
            outer.fileIcon.setAlpha(1f);
            outer.muteLayout.setEnabled(true);
            outer.muteLayout.setAlpha(1);
            outer.muteIcon.setAlpha(1f);
            // recordLayout and cameraModeLayout are dimmed on the layout itself, with no separate
            // icon alpha set.
            outer.recordLayout.setEnabled(true);
            outer.recordLayout.setAlpha(1);
            outer.cameraModeLayout.setEnabled(true);
            outer.cameraModeLayout.setAlpha(1);
        } else {
            outer.settingLayout.setEnabled(false);
            outer.settingLayout.setAlpha(0.6f);
            outer.settingIcon.setAlpha(0.6f);
            outer.setSliderEnabled(false);
            outer.muteLayout.setEnabled(false);
            outer.muteLayout.setAlpha(0.6f);
            outer.muteIcon.setAlpha(0.6f);
            outer.recordLayout.setEnabled(false);
            outer.recordLayout.setAlpha(0.6f);
            outer.cameraModeLayout.setEnabled(false);
            outer.cameraModeLayout.setAlpha(0.6f);
        }
    }
}

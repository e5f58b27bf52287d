/*
 * Enables or disables MainActivity2's eight view-mode controls as a group. When enabled, each icon
 * gets full opacity and its layout is enabled; when disabled, each icon is dimmed to 0.6 alpha and
 * its layout is disabled. It changes views, so it must run on the UI thread.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class PanelToggle implements Runnable {
    public final MainActivity2 outer;
    public final boolean enabled;
    public PanelToggle(MainActivity2 outer, boolean enabled) {
        this.outer = outer;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            outer.btn180.setAlpha(1);
            outer.btn360.setAlpha(1);
            outer.btn360vr.setAlpha(1);
            outer.fisheyeButton.setAlpha(1);
            outer.sphereButton.setAlpha(1);
            outer.twoIn1Button.setAlpha(1);
            outer.threeIn1Button.setAlpha(1);
            outer.fourIn1Button.setAlpha(1);
        } else {
            outer.btn180.setAlpha(0.6f);
            outer.btn360.setAlpha(0.6f);
            outer.btn360vr.setAlpha(0.6f);
            outer.fisheyeButton.setAlpha(0.6f);
            outer.sphereButton.setAlpha(0.6f);
            outer.twoIn1Button.setAlpha(0.6f);
            outer.threeIn1Button.setAlpha(0.6f);
            outer.fourIn1Button.setAlpha(0.6f);
        }
        // The enabled state goes on the layouts while the alpha goes on the icons, one pair for
        // each of the eight modes.
        outer.btn180Layout.setEnabled(enabled);
        outer.btn360Layout.setEnabled(enabled);
        outer.btn360vrLayout.setEnabled(enabled);
        outer.fisheyeLayout.setEnabled(enabled);
        outer.sphereLayout.setEnabled(enabled);
        outer.twoIn1Layout.setEnabled(enabled);
        outer.threeIn1Layout.setEnabled(enabled);
        outer.fourIn1Layout.setEnabled(enabled);
    }
}

/*
 * Immutable pair holding a row's text and whether that row is enabled.
 */
package com.norbelor.TypeS.Backup_Dashcam.adapter;

public class ListItem {
    public final String text;
    public final boolean enabled;

    public ListItem(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}

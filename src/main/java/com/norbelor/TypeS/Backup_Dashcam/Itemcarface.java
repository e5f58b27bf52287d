/*
 * Interface requiring implementers to supply a single int-returning isSection method.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public interface Itemcarface {
    public  int isSection();
}

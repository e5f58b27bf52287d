/*
 * Orders file_local entries by date, latest first. Both arguments are cast to file_local, so any
 * other element type throws ClassCastException.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.file_local;

import java.util.Comparator;

/**
 * Sorts newest first. Equal dates compare as 0.
 */
public class FileTimeComparator implements Comparator {
    public int compare(Object object1, Object object2) {
        // An earlier object1 returns 1 and so sorts after object2, which reverses natural date
        // order.
        if (((file_local)object1).date.before(((file_local)object2).date)) {
            return 1;
        } else if (((file_local)object1).date.after(((file_local)object2).date)) {
            return -1;
        } else {
            return 0;
        }
    }
}

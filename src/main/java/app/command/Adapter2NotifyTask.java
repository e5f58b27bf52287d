/*
 * Wraps a VideoAdapter2 refresh in a Runnable so it can be posted elsewhere. Each run calls
 * notifyDataSetChanged on the adapter held since construction.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.VideoAdapter2;

/**
 * Adapter2 notify task,use for AlbumActivity
 */
public class Adapter2NotifyTask implements Runnable {
    public final VideoAdapter2 adapter;

    public Adapter2NotifyTask(AlbumActivity activity, VideoAdapter2 videoAdapter2) {
        this.adapter = videoAdapter2;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}

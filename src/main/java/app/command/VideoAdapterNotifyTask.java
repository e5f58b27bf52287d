/*
 * A Runnable wrapper around notifyDataSetChanged for a VideoAdapter, letting AlbumActivity hand an
 * adapter refresh to another thread's queue.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.VideoAdapter;

/**
 * video adapter notify task.use for AlbumActivity
 */
public class VideoAdapterNotifyTask implements Runnable {
    public final VideoAdapter adapter;

    public VideoAdapterNotifyTask(AlbumActivity activity, VideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}

/*
 * Each run signals the VideoAdapter passed in at construction that its data changed, by calling
 * notifyDataSetChanged, packaged as a Runnable for posting.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.VideoAdapter;

/**
 * AlbumActivity adapter refresh task,use for AlbumActivity
 */
public class VideoAdapterRefreshTask implements Runnable {
    public final VideoAdapter adapter;

    public VideoAdapterRefreshTask(AlbumActivity activity, VideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}

/*
 * Handles the HTTP reply for a photo shown in an album row. It stores the body through
 * RemoteImageCallback.storePhoto and decodes the stored file into the entry's m_bitmap when no
 * bitmap is cached yet. It then refreshes the album's adapter on the UI thread, reaching the album
 * through the static AlbumActivity.m_AlbumActivity.
 */
package app.command;

import android.graphics.BitmapFactory;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.VideoAdapter;
import com.norbelor.TypeS.Backup_Dashcam.file_data;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores a camera photo opened from the album under download_video and shows it in its row.
 */
public class ThumbnailCallback implements Callback {
    public final VideoAdapter.ThumbnailViewHolder holder;
    public final file_data data;

    public ThumbnailCallback(VideoAdapter.ThumbnailViewHolder holder, file_data data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        File stored = RemoteImageCallback.storePhoto(response, data);
        if (stored == null)
            return;
        // A bitmap that already exists is kept, so the decode runs at most once per entry, and it
        // runs on the callback's thread.
        if (data.m_bitmap == null)
            data.m_bitmap = BitmapFactory.decodeFile(stored.getPath());
        final AlbumActivity albumActivity = AlbumActivity.m_AlbumActivity;
        // The refresh is skipped when no album screen or adapter exists.
        if (albumActivity != null && albumActivity.videoAdapter != null)
            albumActivity.runOnUiThread(new VideoAdapterRefreshTask(albumActivity, albumActivity.videoAdapter));
    }
}

/*
 * Handles the HTTP reply for a camera photo requested from the album. storePhoto writes the reply
 * body to a file named after the entry, in the download_video folder under the storage root, and
 * points the entry's m_bitmap_file at that file. The callback then posts a VideoAdapterRefreshTask
 * to the UI thread so the list redraws. ThumbnailCallback uses the same storePhoto, so both
 * callbacks store photos in one folder and storePhoto always closes the reply.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;
import com.norbelor.TypeS.Backup_Dashcam.file_data;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stores a camera photo fetched for the album under download_video, then refreshes the file list.
 */
public class RemoteImageCallback implements Callback {
    public final AlbumActivity activity;
    public final file_data data;

    public RemoteImageCallback(AlbumActivity activity, file_data data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * Writes the body to download_video/name and points the entry at it; a failed reply stores
     * nothing.
     */
    public static File storePhoto(Response response, file_data data) throws IOException {
        try {
            // An unsuccessful status returns null, which both callers read as nothing stored; the
            // outer finally still closes the response.
            if (!response.isSuccessful())
                return null;
            File folder = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/");
            // The result of mkdirs is not checked; an existing folder is fine, and a folder that
            // cannot be made shows up as an exception from FileOutputStream.
            folder.mkdirs();
            // The entry's name is the file name, so a later photo with the same name overwrites
            // the earlier copy.
            File destination = new File(folder, data.name);
            FileOutputStream out = new FileOutputStream(destination);
            try {
                out.write(response.body().bytes());
            } finally {
                out.close();
            }
            // This is set only after the write has finished; an IOException leaves the entry
            // unchanged and passes out of onResponse.
            data.m_bitmap_file = destination;
            return destination;
        } finally {
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The refresh is skipped when nothing was stored or when the album has no adapter yet.
        if (storePhoto(response, data) != null && activity.videoAdapter != null)
            activity.runOnUiThread(new VideoAdapterRefreshTask(activity, activity.videoAdapter));
    }
}

package com.zenlavik.util;

import android.content.Context;

import java.io.File;

/**
 * A download whose data arrives by other means than this SDK's socket or HTTP transfers: it
 * prepares the local file, reports the progress it is told of, and stops on request.
 */
public class CustomTransfer {
    public final Context context;
    public final StatusListener listener;
    public Object tag;
    public File file;
    public boolean stopped;

    public CustomTransfer(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public CustomTransfer configure(Object tag, File file) {
        this.tag = tag;
        this.file = file;
        return this;
    }

    /**
     * Creates the local file's folder; reports DOWNLOAD_FILE_CREATE_FAIL and returns false when it
     * cannot be made.
     */
    public boolean prepare() {
        // The absolute form gives a parent even for a bare relative name; it is null only at a
        // filesystem root.
        File parent = file.getAbsoluteFile().getParentFile();
        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            // A progress of 0 and a total of -1 mean nothing was written and there is no size to
            // report.
            listener.onStatusChanged(this, tag, 0, -1, TransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
            return false;
        }
        return true;
    }

    /**
     * Reports how far the data has arrived; a failed step ends the transfer with a write error.
     */
    public void notifyResult(long offset, boolean successful) {
        // Once stopped, late results are dropped, so no DOWNLOADING report follows DOWNLOAD_STOP.
        if (stopped) {
            return;
        }
        if (successful) {
            // The total is the file's length at this moment, not a known final size.
            listener.onStatusChanged(this, tag, offset, file.length(), TransferStatus.DOWNLOADING);
        } else {
            listener.onStatusChanged(this, tag, offset, -1, TransferStatus.DOWNLOAD_READ_WRITE_ERROR);
        }
    }

    public void stop(boolean deleteOnStop) {
        stopped = true;
        // The length is read before any delete, so the stop report still says how much had
        // arrived.
        long length = file.length();
        if (deleteOnStop) {
            file.delete();
        }
        listener.onStatusChanged(this, tag, length, -1, TransferStatus.DOWNLOAD_STOP);
    }

    public interface StatusListener {
        void onStatusChanged(CustomTransfer transfer, Object tag, long progress, long progressTotal, TransferStatus state);
    }

    public enum TransferStatus {
        DOWNLOADING, DOWNLOADED, DOWNLOAD_STOP, DOWNLOAD_FILE_CREATE_FAIL, DOWNLOAD_READ_WRITE_ERROR,
        DOWNLOAD_SOURCE_NOT_FOUND, DOWNLOAD_TIMEOUT, UPLOADING, UPLOADED, UPLOAD_STOP,
        UPLOAD_READ_WRITE_ERROR, UPLOAD_SOURCE_NOT_FOUND, UPLOAD_TIMEOUT
    }
}

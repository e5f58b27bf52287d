/*
 * Copies the task's input stream into its random-access file from a start offset, adding each
 * chunk to the task's byte count until the stream ends or the task's stopped flag is set. It then
 * closes the task's streams and reports one final state through the callback: stopped, downloaded,
 * or a read/write error if any IO step throws.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.DownloadTask;
import com.zenlavik.util.DownloadTask2;

import java.io.IOException;

public class DownloadWorker implements Runnable {
    public final DownloadTask2 transfer;
    public final long startOffset;

    public DownloadWorker(DownloadTask2 transfer, long startOffset) {
        this.transfer = transfer;
        this.startOffset = startOffset;
    }

    @Override
    public void run() {
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];

        try {
            // Seeking before the first write puts this worker's bytes at its start offset rather
            // than at the file's current position.
            this.transfer.randomAccessFile.seek(this.startOffset);

            while(true) {
                if(this.transfer.stopped) {
                    break;
                }

                int bytesRead = this.transfer.inputStream.read(buffer);
                // A read of zero or -1 ends the copy and falls through to the normal completion
                // report.
                if(bytesRead <= 0) {
                    break;
                }

                this.transfer.randomAccessFile.write(buffer, 0, bytesRead);
                this.transfer.bytesDone += (long) bytesRead;
                // A full read grows the buffer by 4096 bytes, so 4096 bytes read into a 4096
                // buffer gives an 8192 buffer for the next read.
                if(bytesRead >= bufferSize) {
                    bufferSize += 4096;
                    buffer = new byte[bufferSize];
                }
            }

            this.transfer.closeStreams();
            if(this.transfer.stopped) {
                this.transfer.callback.onResult(this.transfer, this.transfer.resumable, null, DownloadTask.TaskState.DOWNLOAD_STOP);
            } else {
                this.transfer.callback.onResult(this.transfer, this.transfer.resumable, null, DownloadTask.TaskState.DOWNLOADED);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.transfer.closeStreams();
            this.transfer.callback.onResult(this.transfer, this.transfer.resumable, null, DownloadTask.TaskState.DOWNLOAD_READ_WRITE_ERROR);
        }

    }
}

/*
 * Sends the task's input stream through its client in 4096-byte chunks, adding each written count
 * to the task's transferred total while a status poller reports progress. It ends with one final
 * notifyProgress call: stopped, uploaded, or a read/write error when a client write fails or an IO
 * exception is thrown.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.TransferTask;

import java.io.IOException;

public class UploadWorker implements Runnable {
    public final TransferTask transfer;

    public UploadWorker(TransferTask transfer) {
        this.transfer = transfer;
    }

    @Override
    public void run() {
        // Starts a poller only if none is recorded; the poller clears this field when it exits.
        if (this.transfer.worker == null) {
            this.transfer.worker = new Thread(new UploadStatusPoller(this.transfer));
            this.transfer.worker.start();
        }

        try {
            byte[] buffer = new byte[4096];

            while (!this.transfer.stopped) {
                int bytesRead = this.transfer.inStream.read(buffer, 0, 4096);
                if (bytesRead == -1) {
                    break;
                }

                // Setting UPLOADING before the write is what moves the poller out of its idle
                // wait.
                this.transfer.state = TransferTask.TransferState.UPLOADING;
                if (!this.transfer.client.write(buffer, 0, bytesRead)) {
                    this.transfer.inStream.close();
                    // The assignment inside the argument stores the error state on the task and
                    // reports it in one call.
                    this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, this.transfer.state = TransferTask.TransferState.UPLOAD_READ_WRITE_ERROR);
                    return;
                }

                this.transfer.transferred += (long) bytesRead;
            }

            this.transfer.inStream.close();
            // The stopped flag decides between the two normal endings, since the loop exits both
            // on end of stream and on stop.
            if (this.transfer.stopped) {
                this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, this.transfer.state = TransferTask.TransferState.UPLOAD_STOP);
            } else {
                this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, this.transfer.state = TransferTask.TransferState.UPLOADED);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, this.transfer.state = TransferTask.TransferState.UPLOAD_READ_WRITE_ERROR);
        }

    }
}

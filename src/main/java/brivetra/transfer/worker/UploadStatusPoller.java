/*
 * Polls a transfer task on its own thread, reporting its transferred counter against its limit.
 * While the state is IDLE it only sleeps. Once the task is stopped, or in any state other than
 * downloading or uploading, it clears the task's worker reference, which lets UploadWorker start a
 * new poller, and exits. An interrupt ends it without a report.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.TransferTask;

// Reports the transfer progress every 100 ms while it is running.
public class UploadStatusPoller implements Runnable {
    public final TransferTask transfer;

    public UploadStatusPoller(TransferTask transfer) {
        this.transfer = transfer;
    }

    @Override
    public void run() {
        try {
            while(true) {
                TransferTask.TransferState state = this.transfer.state;

                if(state != TransferTask.TransferState.IDLE) {
                    if(this.transfer.stopped) {
                        this.transfer.worker = null;
                        return;
                    }

                    if(state != TransferTask.TransferState.DOWNLOADING && state != TransferTask.TransferState.UPLOADING) {
                        this.transfer.worker = null;
                        return;
                    }

                    // Direction 0 reports as downloading and 1 as uploading; any other direction
                    // sends no report but keeps polling.
                    if(this.transfer.direction == 0) {
                        this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, TransferTask.TransferState.DOWNLOADING);
                    } else if(this.transfer.direction == 1) {
                        this.transfer.notifyProgress(this.transfer.transferred, this.transfer.limit, TransferTask.TransferState.UPLOADING);
                    }
                }

                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
        }

    }
}

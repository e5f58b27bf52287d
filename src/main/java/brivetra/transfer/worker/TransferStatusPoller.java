/*
 * Polls a transfer task on its own thread, sleeping only while the state is IDLE. Once the task is
 * stopped, or its state is neither downloading nor uploading, it clears the task's worker
 * reference and exits; an interrupt ends it silently.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.TransferTask;

// Reports the transfer progress every 100 ms while it is running.
public class TransferStatusPoller implements Runnable {
    public final TransferTask transfer;

    @Override
    public void run() {
        try {
            while(true) {
                TransferTask task = this.transfer;
                TransferTask.TransferState state = task.state;

                if(state != TransferTask.TransferState.IDLE) {
                    if(task.stopped) {
                        // Clearing worker lets a later caller see that no poller is running.
                        task.worker = null;
                        return;
                    }

                    if(state != TransferTask.TransferState.DOWNLOADING && state != TransferTask.TransferState.UPLOADING) {
                        task.worker = null;
                        return;
                    }

                    // Progress here is the target file's on-disk length against the task limit.
                    task.notifyProgress(task.file.length(), this.transfer.limit, TransferTask.TransferState.DOWNLOADING);
                }

                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
        }
    }

    public TransferStatusPoller(TransferTask transfer) {
        this.transfer = transfer;
    }
}

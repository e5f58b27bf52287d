/*
 * Queues file transfer tasks and runs one at a time, choosing the queued task with the smallest
 * priority value. lock guards queue and current, and the current task stays in the queue until its
 * status callback reports an end state, which clears current, removes it and starts the next task.
 * Every status change is then forwarded to the listener on the main thread through
 * RemoteCamera.runOnMain.
 */
package com.zenlavik.command;

import android.content.Context;

import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.util.SocketClient;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class TransferManager implements TransferTask.TaskListener {

    public ArrayList<TransferTask> queue;
    public SocketClient waitQueue;
    public TransferTask current;
    public final Object lock = new Object();

    public Context context;
    public TransferListener listener;

    public TransferManager(Context context, TransferListener listener) {
        this.context = context;
        this.listener = listener;

        this.queue = new ArrayList<TransferTask>();
        this.waitQueue = new SocketClient();
    }

    /**
     * Returns at once while a task is running. The comparison is strict, so among equal priorities
     * the earliest queued task wins, e.g. priorities [2, 1, 1] pick the second entry. Callers such
     * as enqueue already hold lock, which works because Java monitors are reentrant.
     */
    public final void startNext() {
        synchronized (this.lock) {
            if (this.current != null) {
                return;
            }

            for (TransferTask task : this.queue) {
                if (this.current == null || task.priority < this.current.priority) {
                    this.current = task;
                }
            }

            if (this.current != null) {
                this.current.run();
            } else if (this.waitQueue != null && this.waitQueue.getPort() != 0) {
                this.waitQueue.close();
            }
        }
    }

    public void enqueue(final TransferInfo.MediaType mediaType, final Object userInfo, final File localFile, final String remotePath, boolean immediate, int taskType, URL url, int timeout, boolean bOffset, int downloadThreads, TransferTask.TransferController controller) {
        synchronized (this.lock) {
            final TransferInfo info = new TransferInfo(mediaType, userInfo, localFile, remotePath);
            final TransferTask task = new TransferTask(this.context, taskType, this, controller).configureHttpDownload(info, url, timeout, bOffset, downloadThreads);

            // indexOf relies on TransferTask equality to find a request for the same transfer that
            // is already queued.
            int index = this.queue.indexOf(task);

            // An immediate request moves the task to the front, which matters only among equal
            // priorities because startNext picks by priority first; a request equal to the running
            // task goes to the other branch and is not queued twice.
            if (immediate && (this.current == null || !this.current.equals(task))) {
                if (index != -1) {
                    this.queue.remove(index);
                }

                this.queue.add(0, task);
                this.startNext();
            } else {
                if (index == -1) {
                    this.queue.add(task);
                }

                this.startNext();
            }
        }
    }

    public void cancelTransfers(TransferTask.TaskType taskType, TransferInfo.MediaType mediaType, String remotePath, boolean stopThreads, boolean graceful) {

        synchronized (lock) {
            ArrayList<TransferTask> removeList = new ArrayList<>();

            // Remove every queued task matching the filters
            int index = 0;
            // The index advances only past a task that stays, because removing one shifts the next
            // task into the same slot.
            while (index < queue.size()) {
                TransferTask task = queue.get(index);

                // A null filter matches any value, so with all filters null every queued task is
                // removed, including the running one, which stays in the queue until it ends.
                if (taskType != null && taskType != task.taskType
                        || mediaType != null && mediaType != task.transferItem.mediaType
                        || remotePath != null && !task.transferItem.remotePath.equals(remotePath)) {
                    index++;
                    continue;
                }

                removeList.add(task);
                queue.remove(task);
            }

            // Without graceful, matching tasks only leave the queue and are not told to stop.
            if (graceful) {
                for (TransferTask task : removeList) {
                    task.stop(stopThreads);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(final TransferTask task, final TransferInfo info, final long elapsed, final long fileSize, final FNDataTransferStatus status) {

        // Could-not-stop statuses re-queue the task, progress statuses only notify, and any other
        // status is treated as the end of the task.
        if (status == FNDataTransferStatus.DOWNLOAD_CANNOT_STOP || status == FNDataTransferStatus.UPLOAD_CANNOT_STOP) {
            // Put the task back at the front of the queue
            synchronized (lock) {
                queue.add(0, task);
            }

        } else if (status == FNDataTransferStatus.DOWNLOADING || status == FNDataTransferStatus.UPLOADING) {
            // Progress updates only notify the listener
        } else {
            synchronized (lock) {
                // Only the end of the running task advances the queue; an end reported by any
                // other task leaves current as it is.
                if (current != null && current.equals(task)) {
                    current = null;
                    queue.remove(task);
                    startNext();
                }
            }
        }

        // Runs after the queue update, so the listener is called once the next task has already
        // been chosen.
        RemoteCamera.runOnMain(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    listener.onStatusChanged(TransferManager.this, info, elapsed, fileSize, status);
                }
            }
        });
    }

    public boolean hasTransfer(TransferTask.TaskType taskType, TransferInfo.MediaType mediaType, String remotePath) {
        synchronized (lock) {
            boolean hasItem;

            // The running task is checked first with the same filters, where null matches
            // anything, and then each queued task.
            if (current != null) {
                hasItem = true;

                if (taskType != null && taskType != current.taskType) {
                    hasItem = false;
                } else if (mediaType != null && mediaType != current.transferItem.mediaType) {
                    hasItem = false;
                } else if (remotePath != null && !current.transferItem.remotePath.equals(remotePath)) {
                    hasItem = false;
                }

                if (hasItem) {
                    return true;
                }
            }

            for (TransferTask task : queue) {
                hasItem = true;

                if (taskType != null && taskType != task.taskType) {
                    hasItem = false;
                } else if (mediaType != null && mediaType != task.transferItem.mediaType) {
                    hasItem = false;
                } else if (remotePath != null && !task.transferItem.remotePath.equals(remotePath)) {
                    continue;
                }

                if (hasItem) {
                    return true;
                }
            }
        }

        return false;
    }

    public static interface TransferListener {

        public void onStatusChanged(TransferManager mgr, TransferInfo info, long elapsed, long fileSize, FNDataTransferStatus status);
    }
}

/*
 * Adapts the state callbacks of three transfer engines (CustomTransfer, DownloadTask and the util
 * TransferTask) into FNDataTransferStatus reports for a TaskListener. Completion, pause and stop
 * outcomes are not reported straight away. Each is handled on a new thread that asks a
 * TransferController and waits on a TransferResult while holding lock, so the controller hooks of
 * one task run one at a time. Every report passes through notifyListener, which stops delivering
 * once a final status has gone out. A configure method must set taskType before run, or run
 * throws.
 */
package com.zenlavik.command;

import android.content.Context;

import camera.task.StateRunner;
import camera.task.ResumeRunner;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.util.CustomTransfer;
import com.zenlavik.util.DownloadTask;

import java.net.URL;
import java.util.Objects;

public class TransferTask implements CustomTransfer.StatusListener, DownloadTask.ProgressListener, com.zenlavik.util.TransferTask.ProgressListener, Runnable {
    public Context context;
    public TransferInfo transferItem;
    public int priority;
    /**
     * Chooses the branch in stop, completeTransfer and handleStopped. It is null until a configure
     * method sets it.
     */
    public TaskType taskType;


    /**
     * handleStopped and stop call the engine that matches taskType, so that engine must be set
     * before a pause, stop or completion arrives.
     */
    public com.zenlavik.util.TransferTask socketTransfer;
    public DownloadTask httpTransfer;
    public CustomTransfer customTransfer;

    /**
     * Held around each controller call and its await. The threads from stop, completeTransfer and
     * handleStopped queue on it, so only one controller hook of this task is in progress at a
     * time.
     */
    public final Object lock = new Object();
    public int chunkSize = 0;
    public int timeoutSeconds = 0;

    /**
     * Stored by stop and passed to the engine stop calls in both stop and handleStopped.
     */
    public boolean deleteOnStop = false;
    /**
     * When true, stop reports a final stop at once and skips the controller.
     */
    public boolean paused = false;
    /**
     * stopRequested and finished both start true, so a task that has never run ignores stop and
     * notifyListener drops every report. run clears both flags.
     */
    public boolean stopRequested = true;
    public boolean finished = true;

    public TransferTask.TaskListener listener;
    public TransferController controller;


    public TransferTask(Context context, int priority, TransferTask.TaskListener listener, TransferController controller) {
        super();
        this.context = context;
        this.priority = priority;
        this.listener = listener;
        // A null controller is replaced by the base TransferController, whose hooks all signal
        // success at once, so every step goes ahead.
        this.controller = controller == null ? new TransferController() : controller;
    }

    // starts the given task's runner on a new thread
    public static void runInBackground(TransferTask task) {
        // Fails with NullPointerException on the caller's thread rather than inside the new
        // thread.
        Objects.requireNonNull(task);
        new Thread(new ResumeRunner(task)).start();
    }

    /**
     * Sets taskType to HTTP_DOWNLOAD, which is what run checks, and returns this so calls can be
     * chained. The values are stored as given, with no validation.
     */
    public TransferTask configureHttpDownload(TransferInfo transferItem, URL url, int chunkSize, boolean resumable, int timeoutSeconds) {
        taskType = TaskType.HTTP_DOWNLOAD;
        this.transferItem = transferItem;
        this.url = url;
        this.chunkSize = chunkSize;
        this.resumable = resumable;
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public URL url;
    public boolean resumable;


    /**
     * Maps CustomTransfer states to listener statuses. Progress states give a non-final report.
     * Error states and DOWNLOAD_STOP give a final one, and read/write errors and timeouts are
     * merged into DOWNLOAD_FAIL or UPLOAD_FAIL. DOWNLOADED and UPLOADED go to completeTransfer and
     * UPLOAD_STOP goes to handleStopped, so the controller is asked before the listener hears of
     * them. Any other state is ignored.
     */
    @Override
    public void onStatusChanged(CustomTransfer transfer, Object tag, long progress,
                                long progressTotal, CustomTransfer.TransferStatus state) {
        FNDataTransferStatus status;
        boolean finished;
        switch (state) {
            case DOWNLOADING:
                finished = false;
                status = FNDataTransferStatus.DOWNLOADING;
                break;
            case DOWNLOADED:
                completeTransfer(progress, progressTotal);
                return;
            case DOWNLOAD_FILE_CREATE_FAIL:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FILE_CREATE_FAIL;
                break;
            case DOWNLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_SOURCE_NOT_FOUND;
                break;
            case DOWNLOAD_READ_WRITE_ERROR:
            case DOWNLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FAIL;
                break;
            // A download stop is final at once, while an upload stop goes to handleStopped, which
            // first asks the controller's onPause.
            case DOWNLOAD_STOP:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_STOP;
                break;
            case UPLOADING:
                finished = false;
                status = FNDataTransferStatus.UPLOADING;
                break;
            case UPLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_SOURCE_NOT_FOUND;
                break;
            case UPLOAD_STOP:
                handleStopped(progress, progressTotal);
                return;
            case UPLOADED:
                completeTransfer(progress, progressTotal);
                return;
            case UPLOAD_READ_WRITE_ERROR:
            case UPLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_FAIL;
                break;
            default:
                return;
        }
        // A report made here can still be dropped if a final status has already been delivered.
        notifyListener(finished, progress, progressTotal, status);
    }

    /**
     * Uses the same mapping as onStatusChanged, for DownloadTask states. The cases are in a
     * different order, but each state gets the same status and finished flag.
     */
    @Override
    public void onProgress(DownloadTask transfer, Object tag, long progress,
                           long progressTotal, DownloadTask.TaskState state) {
        FNDataTransferStatus status;
        boolean finished;
        switch (state) {
            case DOWNLOADED:
                completeTransfer(progress, progressTotal);
                return;
            case DOWNLOAD_FILE_CREATE_FAIL:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FILE_CREATE_FAIL;
                break;
            case DOWNLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_SOURCE_NOT_FOUND;
                break;
            case DOWNLOAD_READ_WRITE_ERROR:
            case DOWNLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FAIL;
                break;
            case DOWNLOAD_STOP:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_STOP;
                break;
            case DOWNLOADING:
                finished = false;
                status = FNDataTransferStatus.DOWNLOADING;
                break;
            case UPLOADING:
                finished = false;
                status = FNDataTransferStatus.UPLOADING;
                break;
            case UPLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_SOURCE_NOT_FOUND;
                break;
            case UPLOAD_STOP:
                handleStopped(progress, progressTotal);
                return;
            case UPLOADED:
                completeTransfer(progress, progressTotal);
                return;
            case UPLOAD_READ_WRITE_ERROR:
            case UPLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_FAIL;
                break;
            default:
                return;
        }
        notifyListener(finished, progress, progressTotal, status);
    }

    /**
     * Uses the same mapping again, for the util TransferTask's states.
     */
    @Override
    public void onProgress(com.zenlavik.util.TransferTask transferTask, Object obj, long progress,
                           long progressTotal, com.zenlavik.util.TransferTask.TransferState state) {
        FNDataTransferStatus status;
        boolean finished;
        switch (state) {
            case DOWNLOADED:
                completeTransfer(progress, progressTotal);
                return;
            case DOWNLOAD_FILE_CREATE_FAIL:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FILE_CREATE_FAIL;
                break;
            case DOWNLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_SOURCE_NOT_FOUND;
                break;
            case DOWNLOAD_READ_WRITE_ERROR:
            case DOWNLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_FAIL;
                break;
            case DOWNLOAD_STOP:
                finished = true;
                status = FNDataTransferStatus.DOWNLOAD_STOP;
                break;
            case DOWNLOADING:
                finished = false;
                status = FNDataTransferStatus.DOWNLOADING;
                break;
            case UPLOADING:
                finished = false;
                status = FNDataTransferStatus.UPLOADING;
                break;
            case UPLOAD_SOURCE_NOT_FOUND:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_SOURCE_NOT_FOUND;
                break;
            case UPLOAD_STOP:
                handleStopped(progress, progressTotal);
                return;
            case UPLOADED: {
                completeTransfer(progress, progressTotal);
                return;
            }
            case UPLOAD_READ_WRITE_ERROR:
            case UPLOAD_TIMEOUT:
                finished = true;
                status = FNDataTransferStatus.UPLOAD_FAIL;
                break;
            default:
                return;
        }
        notifyListener(finished, progress, progressTotal, status);
    }

    /**
     * Handles the stop on a new thread. The call is ignored while stopRequested is true, which
     * includes a task that has never run. The flag is set before the thread starts, so a second
     * call made in the meantime does nothing.
     */
    public void stop(final boolean deleteOnStop) {
        if (!stopRequested) {
            stopRequested = true;
            this.deleteOnStop = deleteOnStop;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    TransferResult result = new TransferResult();
                    synchronized (lock) {
                        // When the task is paused, the stop is reported at once as final, with
                        // total -1, and the controller is not asked.
                        if (paused) {
                            FNDataTransferStatus status;
                            switch (taskType) {
                                case SOCKET_DOWNLOAD:
                                    status = FNDataTransferStatus.DOWNLOAD_STOP;
                                    break;
                                case SOCKET_UPLOAD:
                                    status = FNDataTransferStatus.UPLOAD_STOP;
                                    break;
                                case HTTP_DOWNLOAD:
                                    status = FNDataTransferStatus.DOWNLOAD_STOP;
                                    break;
                                case HTTP_UPLOAD:
                                    status = FNDataTransferStatus.UPLOAD_STOP;
                                    break;
                                case CUSTOM_DOWNLOAD:
                                    status = FNDataTransferStatus.DOWNLOAD_STOP;
                                    break;
                                default:
                                    return;
                            }
                            notifyListener(true, 0, -1, status);
                            return;
                        }
                        // await waits for the controller's signal while lock is held. A controller
                        // that signals late therefore also holds up any completeTransfer or
                        // handleStopped thread of this task.
                        controller.beforeStop(transferItem, result);
                        result.await();
                    }
                    if (result.isSuccess()) {
                        // On success, each download goes through handleStopped with progress 0 and
                        // the item's totalSize, which asks onPause before stopping the engine.
                        // Each upload stops its engine directly.
                        switch (taskType) {
                            case SOCKET_DOWNLOAD:
                                handleStopped(0, transferItem.totalSize);
                                break;
                            case SOCKET_UPLOAD:
                                // Passes -1 as the second argument, whereas handleStopped passes
                                // transferItem.resumeOffset for socket downloads.
                                socketTransfer.requestStop(TransferTask.this.deleteOnStop, -1);
                                break;
                            case HTTP_DOWNLOAD:
                                handleStopped(0, transferItem.totalSize);
                                break;
                            case HTTP_UPLOAD:
                                httpTransfer.stop(TransferTask.this.deleteOnStop);
                                break;
                            case CUSTOM_DOWNLOAD:
                                handleStopped(0, transferItem.totalSize);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A refused stop clears stopRequested so that stop can be tried again. The
                        // listener gets a non-final report with total -1 and the result's status.
                        stopRequested = false;
                        notifyListener(false, 0, -1, result.getStatus());
                    }
                }
            }).start();
        }
    }

    /**
     * Clears paused, stopRequested and finished so that stop works and reports reach the listener
     * again. It then hands the work to a StateRunner thread and returns at once.
     */
    @Override
    public void run() {
        if (taskType == null)
            throw new RuntimeException("please call init first");
        // The resets happen before the thread starts, so callbacks from that thread see an active
        // task.
        paused = false;
        stopRequested = false;
        finished = false;
        new Thread(new StateRunner(this)).start();
    }


    /**
     * Handles DOWNLOADED and UPLOADED from any engine on a new thread. It returns early if a final
     * status has already gone out; otherwise it asks controller.onComplete and then reports a
     * final DOWNLOADED or UPLOADED with the engine's progress and total. If the controller
     * refuses, the report is still final but carries progress 0, total -1 and the result's status.
     */
    public final void completeTransfer(final long progress, final long progressTotal) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (finished)
                    return;
                TransferResult result = new TransferResult();
                synchronized (lock) {
                    controller.onComplete(transferItem, result);
                    result.await();
                }
                FNDataTransferStatus status;
                long resultProgress = progress, resultTotal = progressTotal;
                if (result.isSuccess()) {
                    switch (taskType) {
                        case SOCKET_DOWNLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.DOWNLOADED);
                            return;
                        // Falls through to the shared report below with the engine's own progress
                        // and total, giving the same report as the other cases.
                        case SOCKET_UPLOAD:
                            status = FNDataTransferStatus.UPLOADED;
                            break;
                        case HTTP_DOWNLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.DOWNLOADED);
                            return;
                        case HTTP_UPLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.UPLOADED);
                            return;
                        case CUSTOM_DOWNLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.DOWNLOADED);
                            return;
                        default:
                            return;
                    }
                } else {
                    resultProgress = 0;
                    resultTotal = -1;
                    status = result.getStatus();
                }
                notifyListener(true, resultProgress, resultTotal, status);
            }
        }).start();
    }

    /**
     * Gate for every report. Once a report with finished true has gone out, every later call is
     * dropped, while reports with finished false leave the gate open. Example: DOWNLOADING 50/100
     * passes, then DOWNLOAD_FAIL passes and sets finished, then a late DOWNLOADED is dropped.
     * Completion, pause and stop reports reach the listener on threads started by this class.
     */
    public final void notifyListener(boolean finished, long progress, long progressTotal, FNDataTransferStatus status) {
        if (!this.finished) {
            // finished is updated even when no listener is set, so later reports are still
            // dropped.
            this.finished = finished;
            if (listener != null)
                listener.onStatusChanged(this, transferItem, progress, progressTotal, status);
        }
    }

    /**
     * Handles a pause or an upload stop on a new thread. It is skipped once a final status is out;
     * otherwise controller.onPause receives the progress. On success a download asks its engine to
     * stop, keeping deleteOnStop, and an upload reports a final UPLOAD_STOP. On refusal it clears
     * stopRequested and sends a non-final report with total -1.
     */
    public final void handleStopped(final long progress, final long progressTotal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (finished)
                    return;
                TransferResult result = new TransferResult();
                synchronized (lock) {
                    controller.onPause(transferItem, progress, result);
                    result.await();
                }
                if (result.isSuccess()) {
                    switch (taskType) {
                        case SOCKET_DOWNLOAD:
                            socketTransfer.requestStop(deleteOnStop, transferItem.resumeOffset);
                            break;
                        case SOCKET_UPLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.UPLOAD_STOP);
                            break;
                        case HTTP_DOWNLOAD:
                            httpTransfer.stop(deleteOnStop);
                            break;
                        case HTTP_UPLOAD:
                            notifyListener(true, progress, progressTotal, FNDataTransferStatus.UPLOAD_STOP);
                            break;
                        case CUSTOM_DOWNLOAD:
                            customTransfer.stop(deleteOnStop);
                            break;
                        default:
                            break;
                    }
                } else {
                    stopRequested = false;
                    notifyListener(false, 0, -1, result.getStatus());
                }
            }
        }).start();
    }

    /**
     * Hooks the task asks before a completion, stop or pause takes effect. Each hook receives a
     * TransferResult to signal, and every base hook signals success at once. An override that
     * never signals leaves the waiting thread blocked while it holds the task's lock.
     */
    public static class TransferController {
        public void onPause(TransferInfo info, long progress, TransferResult result) {
            result.signalSuccess();
        }

        public boolean prepare(TransferInfo info, TransferResult result) {
            result.signalSuccess();
            return true;
        }

        public void beforeStop(TransferInfo info, TransferResult result) {
            result.signalSuccess();
        }

        public void onComplete(TransferInfo info, TransferResult result) {
            result.signalSuccess();
        }
    }

    /**
     * Receives each report that passes notifyListener, together with the task and its
     * transferItem. progressTotal is -1 in reports that come from a refused controller step or
     * from a stop while paused.
     */
    public interface TaskListener {
        void onStatusChanged(TransferTask task, TransferInfo transferItem, long progress, long progressTotal, FNDataTransferStatus status);
    }

    public enum TaskType {
        SOCKET_DOWNLOAD,
        SOCKET_UPLOAD,
        HTTP_DOWNLOAD,
        HTTP_UPLOAD,
        CUSTOM_DOWNLOAD
    }

    /**
     * Tasks are equal when their taskType matches and their transferItem objects are equal;
     * priority, engines and flags are ignored. other.transferItem is dereferenced, so comparing
     * with a task that has no transferItem throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TransferTask) {
            TransferTask other = (TransferTask) obj;
            return other.taskType == taskType && other.transferItem.equals(transferItem);
        }
        return false;
    }

    /**
     * Shows taskType, priority and transferItem only; flags and engines are left out.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("taskType: ").append(taskType)
                .append(", priority: ").append(priority)
                .append(", transferItem: ").append(transferItem).toString();
    }

}

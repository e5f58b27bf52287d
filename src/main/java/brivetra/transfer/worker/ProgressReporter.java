/*
 * Runs one ranged download: passes the task's url, target file, timeout and result, plus this
 * range's start and end offsets and the total size, to the transfer's download method.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.DownloadTask;
import com.zenlavik.util.DownloadTask2;

public class ProgressReporter implements Runnable {
    public final long startOffset;
    public final DownloadTask task;
    public final DownloadTask2 transfer;
    public final long endOffset;
    public final long totalSize;

    public ProgressReporter(DownloadTask task, DownloadTask2 transfer, long startOffset, long endOffset, long totalSize) {
        this.task = task;
        this.transfer = transfer;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        this.transfer.download(this.task.url, this.task.file, this.task.timeout, this.startOffset, this.endOffset, this.totalSize, this.task.result);
    }
}

/*
 * Runs a download or upload through worker sub tasks and reports progress to a listener through
 * RemoteCamera.runOnMain. A download first runs one probe sub task that learns the total length
 * and content type. When the probe reports DOWNLOADED through subTaskListener, it is replaced by
 * one sub task per byte range. Those ranges come from ChunkRecord and are saved to shared
 * preferences so a later run can resume. A monitor thread polls the sub tasks every 100 ms for
 * progress, while subTaskListener decides when the whole job has settled. start3 does nothing
 * until a configure method has set owner, and subTasks is changed only under its own lock.
 */
package com.zenlavik.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.TextHelper;
import com.zenlavik.camera.RemoteCamera;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

public class DownloadTask {
    public DownloadTask(Context context, ProgressListener listener) {
        this.listener = listener;
        this.prefs = context.getSharedPreferences("downloadCache",
                Context.MODE_PRIVATE);
    }

    /**
     * Download states are used in mode 0 and upload states in mode 1; IDLE and
     * DOWNLOADING/UPLOADING mark sub tasks still at work, which the result and monitor logic wait
     * on.
     */
    public enum TaskState {
        IDLE, DOWNLOADING, DOWNLOADED,
        DOWNLOAD_STOP, DOWNLOAD_FILE_CREATE_FAIL, DOWNLOAD_READ_WRITE_ERROR,
        DOWNLOAD_SOURCE_NOT_FOUND,
        DOWNLOAD_TIMEOUT,UPLOADING,UPLOADED, UPLOAD_STOP, UPLOAD_READ_WRITE_ERROR, UPLOAD_SOURCE_NOT_FOUND,
        UPLOAD_TIMEOUT
    }

    public static class BodyTypes {
        public enum BodyType {
            HTTP_BODY_STRING,
            HTTP_BODY_FILE
        }
        public BodyType type;
    }

    public interface ProgressListener {
        void onProgress(DownloadTask task, Object tag, long progress, long length, TaskState status);
    }

    public interface ResultListener {
        void onResult(String msg);
    }

    public int mode; //0:download 1:upload
    public int threadCount;
    public Object tag;
    public File file;
    public boolean resume;
    public int timeout;


    /**
     * During a download this first holds only the probe with id -1, then the chunk tasks with ids
     * 0..n-1 in list order; monitorProgress relies on that order because it indexes its array by
     * taskId.
     */
    public final ArrayList<DownloadTask2> subTasks = new ArrayList<>();
    /**
     * Stays -1 until the probe reports a length; an upload with bodies sets it to 0.
     */
    public long totalLength = -1;
    /**
     * Null until the probe has finished; it then holds the per-chunk ranges and bytes done.
     */
    public ChunkRecord chunks;
    public boolean stopped = false;
    public boolean deleteOnStop = false;

    public SharedPreferences prefs;

    public ProgressListener listener;
    public ResultListener resultListener;
    public DownloadTask owner;
    public Thread worker;
    public URL url;
    public ArrayList<BodyTypes> bodies;

    /**
     * Content type from the probe response, handed to every chunk download.
     */
    public String result;

    /**
     * Setting owner to this is what lets start3 run; returns this for chaining.
     */
    public DownloadTask configureDownload(int threadCount, URL url, Object tag, File file, boolean resume, int timeout) {
        this.owner = this;
        this.mode = 0;
        this.threadCount = threadCount;
        this.url = url;
        this.tag = tag;
        this.file = file;
        this.resume = resume;
        this.timeout = timeout;

        return this;
    }

    public DownloadTask configureUpload(URL url, Object tag, ArrayList<BodyTypes> bodies, int timeout, ResultListener resultListener) {
        this.owner = this;
        this.mode = 1;
        this.url = url;
        this.tag = tag;
        this.bodies = bodies;
        this.timeout = timeout;
        this.resultListener = resultListener;

        return this;
    }

    /**
     * Sets stopped and cancels every current sub task under the lock, so code that takes the lock
     * later sees stopped and reports DOWNLOAD_STOP instead of starting threads; deleteOnStop is
     * read when the last chunk settles.
     */
    public void stop(boolean deleteOnStop) {
        this.deleteOnStop = deleteOnStop;
        synchronized (subTasks) {
            stopped = true;
            for (int i = 0; i < subTasks.size(); i += 1) {
                subTasks.get(i).cancel();
            }
        }
    }

    /**
     * Returns false after notifying DOWNLOAD_FILE_CREATE_FAIL when the parent directory can't be
     * made, or when mode is neither 0 nor 1. Without resume an existing file is deleted so the
     * download starts from nothing; in upload mode a null body throws NullPointerException.
     */
    public boolean prepare() {
        if (mode == 0) {
            File pf = file.getParentFile();
            if (!pf.exists()) {
                if (!pf.mkdirs()) {
                    notifyListener(0, -1, TaskState.DOWNLOAD_FILE_CREATE_FAIL);
                    return false;
                }
            }
            if (!resume) {
                if (file.exists()) file.delete();
            }
            return true;
        } else if (mode == 1) {
            if (bodies != null) {
                for (BodyTypes body : bodies) {
                    Objects.requireNonNull(body);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the probe sub task with id -1 and runs it on a new thread. It passes range end -1 for a
     * single-thread fresh download and 1 otherwise. Progress monitoring starts here only when the
     * response's rangeEnd is -1.
     */
    public void start3() {
        if(owner == null){
            return;
        }

        synchronized (this.subTasks) {
            final DownloadTask2 task = new DownloadTask2(-1, subTaskListener);
            subTasks.add(task);
            if (mode == 0) {
                if (stopped) {
                    notifyListener(0, -1, TaskState.DOWNLOAD_STOP);
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask2.ResponseInfo ri;
                        if (threadCount == 1 && !resume) {
                            ri = task.download(url, file, timeout, 0, 0, -1, null);
                        } else {
                            ri = task.download(url, file, timeout, 0, 0, 1, null);
                        }

                        if (ri == null) {
                            totalLength = -1;
                        } else {
                            totalLength = ri.sizeAll;
                            result = ri.contentType;
                            if (ri.rangeEnd == -1) {
                                monitorProgress();
                            }
                        }
                    }
                }).start();
            } else if (mode == 1) {
                if (stopped) {
                    notifyListener(0, -1, TaskState.UPLOAD_STOP);
                    return;
                }

                // A null body throws here, inside the lock, before any thread starts.
                if (bodies != null) {
                    totalLength = 0;
                    for (BodyTypes bt : bodies) {
                        Objects.requireNonNull(bt);
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        task.upload(url, bodies, timeout);
                    }
                }).start();
                // Monitoring starts at once on the caller's thread, alongside the upload thread.
                monitorProgress();
            }
        }
    }

    /**
     * Per-chunk byte ranges and bytes done, stored under a key built from URL, absolute file path
     * and total length, so a change in any of them starts afresh.
     */
    public class ChunkRecord {
        public ChunkRecord(URL url, File file, int count, long length, boolean resume) {
            downloaded = new long[count];
            starts = new long[count];
            ends = new long[count];
            this.key = url.toString() + file.getAbsolutePath() + length;
            String record = prefs.getString(key, "");
            // The stored form is downloaded,start,end, per chunk, and split drops the trailing
            // empty piece, so n chunks give 3n entries. Saved data is reused only when the file
            // exists, resume is on and the entry count matches the requested chunk count.
            String[] rec = record.split(",");
            if (file.exists()
                    && resume
                    && rec.length / 3 == count) {
                for (int i = 0; i < count; i += 1) {
                    downloaded[i] = Long.parseLong(rec[i * 3]);
                    starts[i] = Long.parseLong(rec[i * 3 + 1]);
                    ends[i] = Long.parseLong(rec[i * 3 + 2]);
                }
            } else {
                clearRecord();
                if (file.exists()) {
                    file.delete();
                }
                // Otherwise the old record and file go and the length is split evenly, the last
                // chunk taking the remainder: 1000 bytes in 3 chunks gives size 333 and inclusive
                // ranges 0-332, 333-665, 666-999.
                long chunkSize = (long) (length / count);
                for (int i = 0; i < count; i += 1) {
                    downloaded[i] = 0;
                    starts[i] = i * chunkSize;
                    ends[i] = (i != count - 1) ? ((i + 1) * chunkSize - 1) : length - 1;
                }
            }
        }

        public void clearRecord() {
            prefs.edit().remove(key).apply();
        }

        /**
         * Ignored when the array size differs from the chunk count; each save rewrites the whole
         * record.
         */
        public void saveRecord(long[] downloaded) {
            if (this.downloaded.length == downloaded.length) {
                this.downloaded = downloaded;
                String rec = "";
                for (int i = 0; i < this.downloaded.length; i += 1) {
                    rec = TextHelper.newBuilderWith(rec).append(this.downloaded[i]).append(",").toString();
                    rec = TextHelper.newBuilderWith(rec).append(this.starts[i]).append(",").toString();
                    rec = TextHelper.newBuilderWith(rec).append(this.ends[i]).append(",").toString();
                }
                prefs.edit().putString(key, rec).apply();
            }
        }

        public String key;
        public long[] downloaded;
        public long[] starts;
        public long[] ends;
    }

    /**
     * A probe result with canRetry false is reported straight away, and its message, if any, goes
     * to resultListener via runOnMain; every other result goes to onTaskResult.
     */
    public DownloadTask2.Callback2 subTaskListener = new DownloadTask2.Callback2() {

        @Override
        public void onResult(final DownloadTask2 task, boolean canRetry, final String msg, TaskState status) {
            if(task.taskId == -1 && !canRetry){
                long progress = task.bytesDone;
                long target = totalLength;
                task.status = status;
                notifyListener(progress, target, status);
                if(msg != null && resultListener != null){
                    RemoteCamera.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(msg);
                        }
                    });
                }
            }
            else {
                onTaskResult(task, status);
            }
        }

        // A probe that reports DOWNLOADED starts the chunk phase, and any other probe state is
        // reported as is. Chunk results are reported only once every chunk has settled.
        private void onTaskResult(final DownloadTask2 task, final TaskState ts) {
            if (task.taskId == -1) {
                if (ts == TaskState.DOWNLOADED) {
                    synchronized (subTasks) {
                        if (stopped) {
                            notifyListener(0, -1, TaskState.DOWNLOAD_STOP);
                            return;
                        }

                        // Removes the probe that start3 put at index 0, so the chunk tasks added
                        // next get list indexes equal to their ids and line up with the chunks
                        // arrays.
                        subTasks.remove(0);
                        int count = threadCount;
                        // Lengths under 512 KiB (524288 bytes), including an unknown length of -1,
                        // use a single chunk whatever threadCount is.
                        if (totalLength < 512 * 1024) {
                            count = 1;
                        }

                        chunks = new ChunkRecord(url, file, count, totalLength, resume);

                        for(int j = 0; j < count; j += 1) {
                            subTasks.add(new DownloadTask2(j, subTaskListener));
                        }

                        for (int i = 0; i < subTasks.size(); i += 1) {
                            final DownloadTask2 st = subTasks.get(i);
                            final long progress = chunks.downloaded[i];
                            final long start = chunks.starts[i];
                            final long end = chunks.ends[i];
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    st.download(url, file, timeout, progress, start, end, result);
                                }
                            }).start();
                        }
                    }
                    monitorProgress();
                } else {
                    long progress = task.bytesDone;
                    long target = totalLength;
                    task.status = ts;
                    notifyListener(progress, target, ts);
                }
            } else {
                synchronized (subTasks) {
                    task.status = ts;
                    // Only when all chunks are DOWNLOADED are their bytes summed, the resume
                    // record cleared and one report sent. A chunk still at
                    // DOWNLOAD_SOURCE_NOT_FOUND is retried and the check ends, leaving the report
                    // to a later result.
                    if (ts == TaskState.DOWNLOADED) {
                        long progress = 0;
                        for (DownloadTask2 st : subTasks) {
                            if(st.status == TaskState.DOWNLOAD_SOURCE_NOT_FOUND) {
                                st.retry();
                                return;
                            } if (st.status != TaskState.DOWNLOADED) {
                                return;
                            }
                            progress += st.bytesDone;
                        }
                        chunks.clearRecord();
                        notifyListener(progress, totalLength, ts);
                    } else {
                        // For other states the report waits until no chunk is IDLE or DOWNLOADING,
                        // so the last chunk to settle reports the total with its own state.
                        long progress = 0;
                        for (DownloadTask2 st : subTasks) {
                            if (st.status == TaskState.IDLE || st.status == TaskState.DOWNLOADING) {
                                return;
                            }
                            progress += st.bytesDone;
                        }
                        if (ts == TaskState.DOWNLOAD_STOP && deleteOnStop) {
                            // a deleted download reports no progress
                            progress = 0;
                            file.delete();
                            if(chunks != null) {
                                chunks.clearRecord();
                            }
                        }
                        notifyListener(progress, totalLength, ts);
                    }
                }
            }
        }
    };

    /**
     * Does nothing without a listener; otherwise the call is posted through RemoteCamera.runOnMain
     * with the values captured now.
     */
    public final void notifyListener(final long progress, final long target, final TaskState status) {
        if (listener == null) {
            return;
        }

        RemoteCamera.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(DownloadTask.this, tag, progress, target, status);
            }
        });
    }

    /**
     * Starts a polling thread only when worker is null; the thread sets worker back to null when
     * it finishes normally, so a later phase can start a new one.
     */
    public final void monitorProgress() {
        if(worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            boolean idle = false;
                            long progress = 0;
                            boolean reading = false;
                            long[] downloaded;
                            synchronized (subTasks) {
                                // Snapshot per chunk, indexed by taskId; the probe's bytes count
                                // toward progress but take no slot.
                                downloaded = new long[subTasks.size()];
                                for (DownloadTask2 st : subTasks) {
                                    if(st.taskId == -1) {
                                        progress += st.bytesDone;
                                    } else {
                                        progress += downloaded[st.taskId] = st.bytesDone;
                                    }
                                    // Breaking leaves progress partial, but it goes unused because
                                    // an idle sub task skips the report.
                                    if (st.status == TaskState.IDLE) {
                                        idle = true;
                                        break;
                                    } else if (!reading && (st.status == TaskState.DOWNLOADING || st.status == TaskState.UPLOADING)) {
                                        reading = true;
                                    }
                                }
                            }
                            // while a sub task is still idle, keep waiting without reporting
                            if (!idle) {
                                // The loop ends once stop was asked or no sub task is still
                                // transferring; final states come from subTaskListener instead.
                                if (stopped || !reading) {
                                    worker = null;
                                    break;
                                }
                                if (mode == 0) {
                                    if (chunks != null) {
                                        // Saving on every tick is what lets a later resume pick up
                                        // close to where this run left off.
                                        chunks.saveRecord(downloaded);
                                    }
                                    notifyListener(progress, totalLength, TaskState.DOWNLOADING);
                                } else if (mode == 1) {
                                    notifyListener(progress, totalLength, TaskState.UPLOADING);
                                }
                            }

                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            });
            worker.start();
        }
    }
}

/*
 * Runs one HTTP download or multipart upload with Apache HttpClient and reports failures and
 * upload results through one callback. download opens the target file and sends a GET, adding a
 * byte Range header only when an end is given. It checks the status and content type, then hands
 * the task to a DownloadWorker on a new thread and returns the parsed headers. upload posts
 * multipart parts and reads a 200/201/202 reply on a background thread. The public fields hold the
 * request parameters and open streams shared by these methods, the worker, closeStreams and retry.
 */
package com.zenlavik.util;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import app.util.TextHelper;
import brivetra.transfer.worker.DownloadWorker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadTask2 {

    /**
     * Parsed response headers; each numeric field stays -1 when its header is missing.
     */
    public static class ResponseInfo {
        public String contentType;
        public long contentLength = -1;
        public long sizeAll = -1;
        public long rangeStart = -1;
        public long rangeEnd = -1;

        /**
         * Example: "Content-Range: bytes 100-199/1000" splits on "/" into "bytes 100-199" and
         * "1000", then on "-" into 100 and 199, giving sizeAll 1000, rangeStart 100, rangeEnd 199.
         * A value that is not numeric throws NumberFormatException to the caller.
         */
        public ResponseInfo(HttpResponse resp) {
            Header type = resp.getFirstHeader("Content-Type");
            Header length = resp.getFirstHeader("Content-Length");
            Header range = resp.getFirstHeader("Content-Range");
            if (type != null)
                contentType = type.getValue();
            if (length != null)
                contentLength = Long.parseLong(length.getValue());
            if (range != null) {
                String s[] = range.getValue().split("/");
                // Both branches strip "bytes " the same way; only the separator differs, "--" when
                // present, otherwise "-".
                String ss[] = (s[0].contains("--") ? s[0].replace("bytes ", "") : s[0].replace("bytes ", "")).split((s[0].contains("--") ? "--" : "-"));
                sizeAll = Long.parseLong(s[1]);
                rangeStart = Long.parseLong(ss[0]);
                rangeEnd = Long.parseLong(ss[1]);
            } else {
                // Without Content-Range, sizeAll equals contentLength, which download reads as a
                // full, non-partial body.
                sizeAll = contentLength;
            }
        }

        @Override
        public String toString() {
            return TextHelper.newBuilderWith("contentType: ")
                    .append(contentType)
                    .append(", contentLength: ")
                    .append(contentLength)
                    .append(", sizeAll: ")
                    .append(sizeAll)
                    .append(", start: ")
                    .append(rangeStart)
                    .append(", end: ")
                    .append(rangeEnd)
                    .toString();
        }
    }

    public int taskId;
    /**
     * Set to DOWNLOADING or UPLOADING at the start of each transfer; retry reads it.
     */
    public DownloadTask.TaskState status = DownloadTask.TaskState.IDLE;
    public long totalSize = -1;
    public Callback2 callback;
    /**
     * Set only by cancel; readUploadResponse checks it after the reply has been read.
     */
    public boolean stopped = false;
    /**
     * Passed as canRetry when reading an upload reply fails.
     */
    public boolean resumable = false;
    public URL url;
    public File targetFile;
    public int timeout;
    public HttpGet request;
    public InputStream inputStream;
    /**
     * Offset in the target file where writing starts; bytesDone starts from it.
     */
    public long startOffset;
    public RandomAccessFile randomAccessFile;
    public long bytesDone;
    /**
     * Position in the remote resource that maps to offset 0 of the target file.
     */
    public long rangeBase;
    /**
     * -1 means no Range header is sent.
     */
    public long rangeEnd;
    /**
     * Null skips the content-type check.
     */
    public String expectedType;

    /**
     * canRetry is false on every call made here except a failed upload-reply read. responseText is
     * non-null only with UPLOADED.
     */
    public interface Callback2 {
        void onResult(DownloadTask2 task, boolean canRetry, String responseText, DownloadTask.TaskState err);
    }

    public DownloadTask2(int id, Callback2 cb) {
        taskId = id;
        callback = cb;
    }

    public ResponseInfo download(URL urlToGet, File targetFile, int timeout, long startOffsetInTarget,
                                 long rangeBase, long rangeEnd, String expectedType) {
        // Progress starts at the offset, so bytes already in the file count as done.
        bytesDone = startOffsetInTarget;
        status = DownloadTask.TaskState.DOWNLOADING;
        this.url = urlToGet;
        this.targetFile = targetFile;
        this.timeout = timeout;
        // Kept so retry can repeat the same request.
        this.startOffset = startOffsetInTarget;
        this.rangeBase = rangeBase;
        this.rangeEnd = rangeEnd;
        this.expectedType = expectedType;

        try {
            // Mode "rw" creates a missing file and keeps existing bytes, so a partial file is not
            // truncated.
            randomAccessFile = new RandomAccessFile(targetFile, "rw");
        } catch (IOException x) {
            x.printStackTrace();
            closeStreams();
            callback.onResult(this, false, null, DownloadTask.TaskState.DOWNLOAD_FILE_CREATE_FAIL);
            return null;
        }
        try {

            request = new HttpGet(urlToGet.toURI());

            if (rangeEnd != -1) {
                String headerName = "Range";
                // Example: rangeBase 1000, startOffset 200, rangeEnd 4999 gives "bytes=1200-4999",
                // an inclusive range.
                String headerValue = "bytes=" + (rangeBase + startOffsetInTarget) + "-" + rangeEnd;

                request.addHeader(new BasicHeader(headerName, headerValue));
            }

            BasicHttpParams params = new BasicHttpParams();
            // The same timeout, in milliseconds, limits both connecting and each socket read.
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            DefaultHttpClient client = new DefaultHttpClient(params);
            HttpResponse resp = client.execute(request);
            // The stream stays open in the field for the worker thread to read.
            inputStream = resp.getEntity().getContent();
            int statusCode = resp.getStatusLine().getStatusCode();
            // Any 2xx counts as success here, including 206 partial content.
            if (statusCode >= 200 && statusCode < 300) {
                ResponseInfo info = new ResponseInfo(resp);
                // With an expected type set, a mismatch falls through to the status check below
                // and is reported as a read/write error. A response without Content-Type counts
                // as a mismatch, since contentType stays null.
                if (expectedType != null && !expectedType.equals(info.contentType)) {
                } else {
                    totalSize = info.contentLength;
                    // A honored range makes sizeAll the whole resource size, for example
                    // Content-Length 3800 against total 10000, so the worker starts at rangeBase +
                    // startOffset.
                    if (totalSize != info.sizeAll) {
                        resumable = true;
                        DownloadWorker wk = new DownloadWorker(this, rangeBase + startOffsetInTarget);
                        new Thread(wk).start();
                    } else {
                        // A full body starts at byte 0 of the resource, so progress and the
                        // worker's start are reset to 0.
                        bytesDone = 0;
                        resumable = false;
                        DownloadWorker wk = new DownloadWorker(this, 0);
                        new Thread(wk).start();
                    }
                    // Returns at once while the worker thread carries on.
                    return info;
                }
            }
            closeStreams();
            // Only 404 gets its own state; every other non-2xx status is a read/write error.
            if (statusCode == 404)
                callback.onResult(this, false, null, DownloadTask.TaskState.DOWNLOAD_SOURCE_NOT_FOUND);
            else
                callback.onResult(this, false, null, DownloadTask.TaskState.DOWNLOAD_READ_WRITE_ERROR);
            return null;
        } catch (IOException | URISyntaxException ex) {
            ex.printStackTrace();
            closeStreams();
            // Only a connect-phase timeout maps to DOWNLOAD_TIMEOUT. A socket read timeout is
            // reported as a read/write error.
            if (ex instanceof ConnectTimeoutException)
                callback.onResult(this, false, null, DownloadTask.TaskState.DOWNLOAD_TIMEOUT);
            else
                callback.onResult(this, false, null, DownloadTask.TaskState.DOWNLOAD_READ_WRITE_ERROR);
            return null;
        }
    }

    public ResponseInfo upload(URL urlToSet, ArrayList<DownloadTask.BodyTypes> bodyList, int timeout) {
        // Progress counts from zero for uploads.
        bytesDone = 0;
        status = DownloadTask.TaskState.UPLOADING;
        this.url = urlToSet;
        this.timeout = timeout;
        try {
            HttpPost post = new HttpPost(urlToSet.toURI());
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            DefaultHttpClient client = new DefaultHttpClient(params);
            ArrayList<Part> parts = new ArrayList<>();
            if (bodyList != null) {
                // Total is the sum of the part lengths. With a null list it keeps its previous
                // value.
                totalSize = 0;
                for (DownloadTask.BodyTypes bt : bodyList) {
                    switch (bt.type) {
                        case HTTP_BODY_FILE:
                            // The cast relies on the type tag matching the subclass. A type other
                            // than these two cases is skipped.
                            FileToUpload ftu = (FileToUpload) bt;
                            FilePart part = new FilePart(ftu.postName, ftu.file, ftu.contentType, ftu.contentCharset);
                            parts.add(part);
                            totalSize += part.length();
                            break;
                        case HTTP_BODY_STRING:
                            StringToUpload stu = (StringToUpload) bt;
                            StringPart part_s = new StringPart(stu.postName, stu.value, stu.contentCharset);
                            parts.add(part_s);
                            totalSize += part_s.length();
                            break;
                    }
                }
            }
            // A null body list posts an empty multipart entity.
            post.setEntity(new MultipartEntity(parts.toArray(new Part[0])));

            HttpResponse resp = client.execute(post);
            inputStream = resp.getEntity().getContent();
            int statusCode = resp.getStatusLine().getStatusCode();
            // Only 200, 201 and 202 count as success; 204 and other 2xx codes are errors here.
            if (statusCode == 200 || statusCode == 201 || statusCode == 202) {
                ResponseInfo info = new ResponseInfo(resp);
                // totalSize now measures the reply, replacing the request-body size.
                totalSize = info.contentLength;
                resumable = false;
                // The reply is read on another thread, so info returns before the callback fires.
                readUploadResponse();
                return info;
            } else {
                closeStreams();
                callback.onResult(this, false, null, DownloadTask.TaskState.UPLOAD_READ_WRITE_ERROR);
                return null;
            }
        } catch (IllegalStateException er) {
            closeStreams();
            callback.onResult(this, false, null, DownloadTask.TaskState.UPLOAD_STOP);
            return null;
        } catch (IOException | URISyntaxException ex) {
            ex.printStackTrace();
            closeStreams();
            // As in download, only a connect-phase timeout gets the timeout state.
            if (ex instanceof ConnectTimeoutException)
                callback.onResult(this, false, null, DownloadTask.TaskState.UPLOAD_TIMEOUT);
            else
                callback.onResult(this, false, null, DownloadTask.TaskState.UPLOAD_READ_WRITE_ERROR);
            return null;
        }
    }

    /**
     * Repeats download on a new thread with the stored parameters, only when status is
     * DOWNLOAD_SOURCE_NOT_FOUND. The range restarts from startOffset, not bytesDone.
     */
    public void retry() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (status == DownloadTask.TaskState.DOWNLOAD_SOURCE_NOT_FOUND)
                    download(url, targetFile, timeout, startOffset, rangeBase, rangeEnd, expectedType);
            }
        }).start();
    }

    /**
     * Only sets the flag; no request or stream is aborted here.
     */
    public void cancel() {
        stopped = true;
    }

    /**
     * Aborts the request first, then closes the stream and the file. Each step is skipped when its
     * field is null, and close errors are only printed. The fields are not cleared.
     */
    public final void closeStreams() {
        if (request != null)
            request.abort();
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void readUploadResponse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Buffer size starts at 4096 and grows by the same step.
                int inc = 4096;
                int bufLen = inc;
                byte buf[] = new byte[bufLen];
                int byteRead;
                String responseText = "";
                try {
                    while ((byteRead = inputStream.read(buf)) > 0) {
                        // Decodes with the platform default charset.
                        String str = new String(buf, 0, byteRead);
                        responseText += str;
                        // a full read grows the buffer for the next one
                        if (byteRead >= bufLen) {
                            bufLen += inc;
                            buf = new byte[bufLen];
                        }
                    }
                    // Reached when read returns 0 or -1.
                    closeStreams();
                    // A cancelled task reports UPLOAD_STOP with no text, even though the whole
                    // reply was read.
                    if (stopped)
                        callback.onResult(DownloadTask2.this, false, null, DownloadTask.TaskState.UPLOAD_STOP);
                    else
                        callback.onResult(DownloadTask2.this, false, responseText, DownloadTask.TaskState.UPLOADED);
                } catch (IOException e) {
                    e.printStackTrace();
                    closeStreams();
                    // The only callback here that passes resumable as canRetry.
                    callback.onResult(DownloadTask2.this, resumable, null, DownloadTask.TaskState.UPLOAD_READ_WRITE_ERROR);
                }
            }
        }).start();
    }
}

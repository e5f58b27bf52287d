/*
 * Moves one file over a SocketClient in either direction. A prepare method sets the direction,
 * endpoint and file. begin connects, unless the client is already on that port, and opens the
 * file. resumeTransfer starts a worker or finishes the transfer. Downloaded bytes arrive through
 * dataCallback, which writes them under lock and decides when the download is complete or stopped.
 * requestStop and onClosed call the same callback with no data to force that decision, and every
 * outcome reaches the listener through notifyProgress.
 */
package com.zenlavik.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.zenlavik.camera.RemoteCamera;
import brivetra.transfer.worker.UploadStatusPoller;
import brivetra.transfer.worker.UploadWorker;

public class TransferTask implements SocketClient.CloseListener
{
    public interface ProgressListener
    {
        void onProgress(TransferTask task, Object tag, long position, long total, TransferState state);
    }

    public SocketClient client;
    public ProgressListener progressListener;
    public Object userTag;

    /**
     * Set by either prepare method. resumeTransfer does nothing while it is null.
     */
    public TransferTask self;
    public String host;
    public int port;
    public File file;
    public boolean append;
    public int direction; // 0:download, 1:upload
    public int timeout;

    /**
     * Guards the download fields that dataCallback, requestStop and onClosed share across threads.
     */
    public final Object lock = new Object();
    public FileInputStream inStream;
    public FileOutputStream outStream;
    public TransferState state = TransferState.IDLE;
    public Thread worker;

    public TransferTask(Context context, SocketClient client, ProgressListener listener)
    {
        this.client = client;
        this.progressListener = listener;
    }

    public TransferTask prepareUpload(String host, int port, Object tag, File file, int timeout)
    {
        self = this;
        direction = 1;
        this.host = host;
        this.port = port;
        this.userTag = tag;
        this.file = file;
        this.timeout = timeout;
        return this;
    }

    public TransferTask prepareDownload(String host, int port, Object tag, File file, boolean append, int timeout)
    {
        self = this;
        direction = 0;
        this.host = host;
        this.port = port;
        this.userTag = tag;
        this.file = file;
        this.append = append;
        this.timeout = timeout;
        return this;
    }

    /**
     * begin sets this to 0 for an upload and to the existing file length for a download, so an
     * appended download counts the bytes already in the file.
     */
    public long transferred = 0;
    /**
     * -1 means no limit. Otherwise the download completes once transferred reaches the limit.
     */
    public long limit = -1;
    /**
     * Counts every byte delivered, including bytes dropped after a stop or past the limit.
     */
    public long received = 0;
    /**
     * -1 until a stop, and after that the received count at which the download file is closed.
     */
    public long stopAt = -1;
    public boolean stopped = false;
    public boolean deleteOnStop = false;
    /**
     * A stopped task only reports STOP. For downloads, one already at its limit is finished by a
     * call with no data; otherwise an UploadStatusPoller starts, at most once. For uploads, every
     * call starts a new UploadWorker. For example, with limit 1000 and 1000 bytes already
     * appended, the call with no data closes the file as DOWNLOADED.
     */
    public void resumeTransfer(long limit)
    {
        if (self == null)
            return;

        this.limit = limit;

        if (direction == 0)
        {
            if (stopped)
                notifyProgress(0, -1, TransferState.DOWNLOAD_STOP);
            else if (limit != -1 && transferred >= limit)
                dataCallback.onData(null, 0, 0);
            else if (worker == null)
            {
                worker = new Thread(new UploadStatusPoller(this));
                worker.start();
            }
        }
        else if (direction == 1)
        {
            if (stopped)
                notifyProgress(0, -1, TransferState.UPLOAD_STOP);
            else
                new Thread(new UploadWorker(this)).start();
        }
        return;
    }

    public SocketClient.DataListener dataCallback = new SocketClient.DataListener()
    {
        @Override
        public void onData(byte[] buffer, int offset, int length)
        {
            synchronized (lock)
            {
                // After the file is closed outStream is null, so later calls, including those with
                // no data, do nothing.
                if (outStream != null)
                {
                    state = TransferState.DOWNLOADING;
                    received += length;

                    // A chunk that crosses the limit is written whole. With limit 1000,
                    // transferred 900 and a 200-byte chunk, transferred ends at 1100.
                    if (!stopped && (limit == -1 || transferred < limit))
                    {
                        try
                        {
                            outStream.write(buffer, offset, length);
                            transferred += length;
                        }
                        catch (IOException e)
                        {
                            // A failed write does not advance transferred, so the download does
                            // not complete on the limit. It ends with a read/write error instead.
                            e.printStackTrace();
                            try
                            {
                                outStream.close();
                            }
                            catch (IOException closeError)
                            {
                                closeError.printStackTrace();
                            }
                            outStream = null;
                            state = TransferState.DOWNLOAD_READ_WRITE_ERROR;
                            notifyProgress(transferred, limit, state);
                            return;
                        }
                    }

                    // Closes when stopped and received has reached stopAt, or when the limit is
                    // reached. A requestStop with fileLength 5000 after 3000 bytes received keeps
                    // the file open until 2000 more bytes arrive.
                    if ((stopped && stopAt != -1 && received >= stopAt) || (limit != -1 && transferred >= limit))
                    {
                        try
                        {
                            outStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        outStream = null;

                        if (stopped)
                        {
                            // The partial file is deleted and position 0 is reported.
                            if (deleteOnStop)
                            {
                                file.delete();
                                transferred = 0;
                            }
                            state = TransferState.DOWNLOAD_STOP;
                        }
                        else
                            state = TransferState.DOWNLOADED;
                        notifyProgress(transferred, limit, state);
                    }
                }
            }
            return;
        }

    };

    /**
     * For an upload this only sets stopped, so the next resumeTransfer reports UPLOAD_STOP. For a
     * download it records fileLength and reruns the callback, which closes the file at once if
     * that much has already arrived.
     */
    public void requestStop(boolean deleteOnStop, long fileLength)
    {
        this.deleteOnStop = deleteOnStop;
        synchronized (lock)
        {
            stopped = true;
            if (direction == 0)
            {
                stopAt = fileLength;
                dataCallback.onData(null, 0, 0);
            }
        }
    }

    /**
     * Must follow a prepare call. Returns true with the file open, or false after reporting an
     * error state with position 0 and length -1.
     */
    public boolean begin()
    {
        switch (direction)
        {
            case 1:
                // A client already connected on this port is reused. After a disconnect getPort is
                // 0, so the client reconnects.
                if (client.getPort() != port && !client.connect(host, port, timeout))
                {
                    state = TransferState.UPLOAD_READ_WRITE_ERROR;
                    notifyProgress(0, -1, state);
                    return false;
                }

                client.setCloseListener(this);

                if (!file.exists())
                {
                    state = TransferState.UPLOAD_SOURCE_NOT_FOUND;
                    notifyProgress(0, -1, state);
                    return false;
                }

                try
                {
                    inStream = new FileInputStream(file);
                    transferred = 0;
                    return true;
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    state = TransferState.UPLOAD_READ_WRITE_ERROR;
                    notifyProgress(0, -1, TransferState.UPLOAD_READ_WRITE_ERROR);
                    return false;
                }

            case 0:
                if (client.getPort() != port && !client.connect(host, port, timeout))
                {
                    state = TransferState.DOWNLOAD_READ_WRITE_ERROR;
                    notifyProgress(0, -1, state);
                    return false;
                }

                // The close listener lets a dropped socket end a download through onClosed.
                client.setCloseListener(this);
                client.setDataListener(dataCallback);
                // getParentFile is null for a bare file name, so file needs a parent path.
                File dir = file.getParentFile();
                if (!dir.exists())
                    if (!dir.mkdirs())
                    {
                        state = TransferState.DOWNLOAD_FILE_CREATE_FAIL;
                        notifyProgress(0, -1, state);
                        return false;
                    }

                // Without append an existing file is replaced. With append, new bytes go after the
                // existing ones.
                if (!append && file.exists())
                    file.delete();

                try
                {
                    outStream = new FileOutputStream(file, append);
                    transferred = file.length();
                    return true;
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    state = TransferState.DOWNLOAD_READ_WRITE_ERROR;
                    notifyProgress(0, -1, state);
                    return false;
                }
        }
        // A direction other than 0 or 1 returns false without a notification.
        return false;
    }

    /**
     * A dropped socket counts as a stop. stopAt becomes the bytes received so far, so the call
     * with no data closes the file at once as DOWNLOAD_STOP.
     */
    @Override
    public void onClosed() // called by socket
    {
        synchronized (lock)
        {
            stopped = true;
            if (direction == 0)
            {
                stopAt = received;
                dataCallback.onData(null, 0, 0);
            }
        }
    }

    /**
     * Does nothing without a listener. Position, length and state are fixed when this is called,
     * so later field changes do not alter what the posted callback receives.
     */
    public final void notifyProgress(final long position, final long length, final TransferState state)
    {
        if (progressListener == null)
            return;

        RemoteCamera.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                progressListener.onProgress(TransferTask.this, userTag, position, length, state);
            }
        });
    }

    /**
     * Download and upload each have a progress state, a success state, a stop state and error
     * states.
     */
    public enum TransferState
    {
        IDLE,

        DOWNLOADING,
        DOWNLOADED,
        DOWNLOAD_STOP,
        DOWNLOAD_FILE_CREATE_FAIL,
        DOWNLOAD_READ_WRITE_ERROR,
        DOWNLOAD_SOURCE_NOT_FOUND,
        DOWNLOAD_TIMEOUT,

        UPLOADING,
        UPLOADED,
        UPLOAD_STOP,
        UPLOAD_READ_WRITE_ERROR,
        UPLOAD_SOURCE_NOT_FOUND,
        UPLOAD_TIMEOUT
    }
}

/*
 * Resumes a paused transfer session. Under the session lock it marks the session paused, asks the
 * controller to prepare the transfer item and waits on the result, so other code that locks
 * session.lock waits until prepare has answered. A failed result goes to the listener with its
 * status. A successful one is passed to the transfer object that matches the session's task type,
 * and socket transfers resume from a byte offset.
 */
package camera.task;

import com.zenlavik.command.TransferResult;
import com.zenlavik.command.TransferTask;

public class ResumeRunner implements Runnable
{
    public final TransferTask session;

    public ResumeRunner(TransferTask session)
    {
        this.session = session;
    }

    @Override
    public void run()
    {
        // A session that is stopped or finished is left untouched, so a resume that runs late does
        // nothing.
        if (session.stopRequested || session.finished)
            return;

        // Holds the value prepare returns, which only the custom download branch uses; which
        // branch runs depends on result.isSuccess() instead.
        boolean successful;
        TransferResult result = new TransferResult();

        synchronized (session.lock)
        {
            session.paused = true;
            successful = session.controller.prepare(session.transferItem, result);
            result.await();
        }

        if (!result.isSuccess())
            session.notifyListener(true, 0L, -1L, result.getStatus());
        else
        {
            long offset;
            com.zenlavik.util.TransferTask task;

            switch (session.taskType)
            {
                case SOCKET_DOWNLOAD:
                    task = session.socketTransfer;
                    offset = session.transferItem.resumeOffset;
                    break;
                case SOCKET_UPLOAD:
                    task = session.socketTransfer;
                    // An upload resumes from the length of the local file instead of from
                    // transferItem.resumeOffset.
                    offset = session.transferItem.localFile.length();
                    break;
                case HTTP_DOWNLOAD:
                case HTTP_UPLOAD:
                    session.httpTransfer.start3();
                    return;
                case CUSTOM_DOWNLOAD:
                    session.customTransfer.notifyResult(session.transferItem.resumeOffset, successful);
                    return;
                default:
                    return;
            }
            task.resumeTransfer(offset);
        }
    }
}

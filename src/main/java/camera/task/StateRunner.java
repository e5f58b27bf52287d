/*
 * Starts a transfer session. It builds the transfer object for the session's task type, stores it
 * on the session and configures it with the local file and timeout, plus the URL, chunk size and
 * resumable flag where the type uses them. It then runs that object's begin or prepare step. The
 * session goes to TransferTask.runInBackground only when that step returns true. A stopped or
 * finished session, an unknown task type or a failed step returns without scheduling anything. The
 * fields set here are the ones ResumeRunner later reads for the same task type.
 */
package camera.task;

import com.zenlavik.command.TransferTask;
import com.zenlavik.util.CustomTransfer;
import com.zenlavik.util.DownloadTask;

public class StateRunner implements Runnable
{
    public final TransferTask session;

    public StateRunner(TransferTask session)
    {
        this.session = session;
    }

    @Override
    public void run()
    {
        if (session.stopRequested || session.finished)
            return;

        switch (session.taskType)
        {
            case SOCKET_DOWNLOAD:
                // The socket object is replaced on every start, so a resume after this uses the
                // new one.
                session.socketTransfer = new com.zenlavik.util.TransferTask(session.context, null, session);
                if (!session.socketTransfer.prepareDownload(null, 0, null, session.transferItem.localFile, session.resumable, session.timeoutSeconds).begin())
                    return;
                break;
            case SOCKET_UPLOAD:
                session.socketTransfer = new com.zenlavik.util.TransferTask(session.context, null, session);
                if (!session.socketTransfer.prepareUpload(null, 0, null, session.transferItem.localFile, session.timeoutSeconds).begin())
                    return;
                break;
            case HTTP_DOWNLOAD:
                session.httpTransfer = new DownloadTask(session.context, session);
                if (!session.httpTransfer.configureDownload(session.chunkSize, session.url, null, session.transferItem.localFile, session.resumable, session.timeoutSeconds).prepare())
                    return;
                break;
            case HTTP_UPLOAD:
                session.httpTransfer = new DownloadTask(session.context, session);
                if (!session.httpTransfer.configureUpload(session.url, null, null, session.timeoutSeconds, null).prepare())
                    return;
                break;
            case CUSTOM_DOWNLOAD:
                session.customTransfer = new CustomTransfer(session.context, session);
                if (!session.customTransfer.configure(null, session.transferItem.localFile).prepare())
                    return;
                break;
            default:
                return;
        }
        // Reached only through a break, that is, after one of the five cases set up its transfer
        // object successfully.
        TransferTask.runInBackground(session);
    }
}

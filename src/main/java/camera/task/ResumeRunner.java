package camera.task;

import com.zenlavik.command.TransferResult;
import com.zenlavik.command.TransferTask;
import com.zenlavik.util.SocketTransfer;

/**
 * Re-issues the session's transfer item through the controller and then resumes the transfer that
 * matches the task type.
 */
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
        if (session.stopped || session.finished)
            return;

        boolean successful;
        TransferResult result = new TransferResult();

        // paused is set and the command is run under session.lock, and the wait for its result
        // also happens while the lock is held.
        synchronized (session.lock)
        {
            session.paused = true;
            successful = session.controller.execute(session.transferItem, result);
            result.await();
        }

        // On failure the listener gets true, 0, -1 and the result status, and no transfer is
        // resumed.
        if (!result.isSuccess())
            session.notifyListener(true, 0L, -1L, result.getStatus());
        else
        {
            long offset;
            SocketTransfer task;

            switch (session.taskType)
            {
                case SOCK_DOWN:
                    task = session.socketTransfer;
                    offset = session.transferItem.offset;
                    break;
                case SOCK_UP:
                    task = session.socketTransfer;
                    // An upload resumes from the length of the priority value instead of from
                    // transferItem.offset.
                    offset = session.transferItem.priority.length();
                    break;
                case CMD_DOWN:
                case CMD_UP:
                    session.httpTransfer.resume();
                    return;
                case CMD_DATA:
                    // successful is the return value of execute, which can differ from
                    // result.isSuccess().
                    session.customTransfer.notifyResult(session.transferItem.offset, successful);
                    return;
                default:
                    return;
            }
            task.resumeTransfer(offset);
        }
    }
}

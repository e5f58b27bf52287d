/*
 * A one-shot signal between a worker and a waiter. The worker calls signalSuccess or
 * signalFailure, and the waiter blocks in waitFor or await. Whichever side finishes first sets
 * done, so the other side can tell it came late.
 */
package com.zenlavik.util;

public class WaitLatch
{
    public final Object lock = new Object();
    public boolean done;
    public boolean success;
    public boolean timedOut;
    public Object result;

    public WaitLatch()
    {
        done = false;
        success = false;
        timedOut = false;
    }

    public void waitFor(long timeout)
    {
        synchronized (lock)
        {
            if (!done)
            {
                try
                {
                    // A return without a signal, from the timeout or a spurious wakeup, records
                    // timedOut. Setting done then stops any later signal from notifying.
                    lock.wait(timeout);
                    timedOut = !done;
                    done = true;
                }
                catch (InterruptedException e)
                {
                    // An interrupt leaves done and timedOut unchanged.
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    public void await()
    {
        synchronized (lock)
        {
            if (!done)
            {
                try
                {
                    // Waits with no limit, and otherwise follows the same rules as waitFor.
                    lock.wait();
                    timedOut = !done;
                    done = true;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public boolean isDone()
    {
        return done;
    }

    public boolean isTimedOut()
    {
        return timedOut;
    }

    public void signalSuccess()
    {
        synchronized (lock)
        {
            // success is written even after done, so a late signal changes isSuccess unless the
            // signaller checks isDone first, as SocketClient.connect does.
            success = true;
            if (!done)
            {
                done = true;
                lock.notify();
            }
        }
        return;
    }

    public void signalFailure()
    {
        synchronized (lock)
        {
            success = false;
            if (!done)
            {
                done = true;
                lock.notify();
            }
        }
        return;
    }
}

/*
 * Wraps a KiiTask in a FutureTask so the executor can track it by task id and run its start,
 * completion and cancel callbacks. A throwable that ends the task is kept, and each callback
 * method first rethrows it if it is an Error, on whichever thread calls it.
 */
package com.brivelor.cloud.async.executor;

import java.util.concurrent.FutureTask;

public class KiiFutureTask
    extends FutureTask<Void>
    implements Runnable
{
    private KiiTask kiiTask;
    private Throwable t;

    public KiiFutureTask(Runnable runnable,Void result)
    {
        super(runnable,result);
        // The runnable must be a KiiTask, otherwise this cast throws ClassCastException.
        kiiTask = (KiiTask)runnable;
    }

    public int getTaskId()
    {
        return kiiTask.getTaskId();
    }
    
    public void setTaskId(int id)
    {
        kiiTask.setTaskId(id);
    }

    @Override
    protected void setException(Throwable t)
    {
        // FutureTask calls this when run throws; keeping t lets the later callbacks see it.
        super.setException(t);
        this.t = t;
    }
    
    public Throwable getThrowable()
    {
        return t;
    }

    public void executeCompletionCallback()
    {
        if(getThrowable() instanceof Error)
        {
            throw (Error)t;
        }
        // A task cancelled once a worker has taken it gets only its cancel callback.
        if(!isCancelled())
        {
            kiiTask.executeCompletionCallback();
        }
    }

    public void executeStartCallback()
    {
        if(getThrowable() instanceof Error)
        {
            throw (Error)t;
        }
        // A task cancelled once a worker has taken it gets only its cancel callback.
        if(!isCancelled())
        {
            kiiTask.executeStartCallback();
        }
    }
    
    public void executeCancelCallback()
    {
        if(getThrowable() instanceof Error)
        {
            throw (Error)t;
        }
        kiiTask.executeCancelCallback();
    }

}

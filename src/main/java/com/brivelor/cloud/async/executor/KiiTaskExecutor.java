/*
 * Runs KiiTasks on a shared thread pool and reports their start, completion and cancellation on
 * the main thread. execute wraps each command in a KiiFutureTask, registers it in TaskMap and
 * gives the task its id before queueing it. beforeExecute and afterExecute post STARTED and
 * COMPLETED messages to a handler on the main Looper, and cancel posts CANCELLED, so callbacks run
 * later than the events they report.
 */
package com.brivelor.cloud.async.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KiiTaskExecutor extends ThreadPoolExecutor {

	static class InternalHandler extends Handler {
		public static final int COMPLETED = 0;
		public static final int STARTED = 1;
		public static final int CANCELLED = 2;

		public InternalHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message carries its KiiFutureTask in obj; an Error kept by the task is rethrown
			// here on the main thread.
			KiiFutureTask kTask = (KiiFutureTask) msg.obj;
			switch (msg.what) {
				case COMPLETED:
					kTask.executeCompletionCallback();
					break;
				case STARTED:
					kTask.executeStartCallback();
					break;
				case CANCELLED:
					kTask.executeCancelCallback();
					break;
				default:
					throw new RuntimeException("Unknown message id");
			}
		}
	}

	private static InternalHandler handler;

	private static class InnerInit
	{
		private static KiiTaskExecutor OUTER_INSTANCE;

		/**
		 * Creates the single executor on the first call; later calls return the same one.
		 */
		private static synchronized KiiTaskExecutor getOuterInstance()
		{
			if(OUTER_INSTANCE == null)
			{

			    OUTER_INSTANCE = new KiiTaskExecutor();

			}
			return OUTER_INSTANCE;

		}
	}

	public static synchronized KiiTaskExecutor getInstance()
	{
		return InnerInit.getOuterInstance();
	}
	
	static {
        handler = new InternalHandler(Looper.getMainLooper());
    }

	private KiiTaskExecutor()
	{
        // With 5 core threads and a queue of 10, a sixth task waits, and only once 10 are waiting
        // does the pool add threads, up to Integer.MAX_VALUE; extra threads end after 30 s idle.
        super(5, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10));
        handler.getLooper();
	}
	
	@Override
    protected void afterExecute(Runnable r, Throwable t)
    {
	    // A task cancelled while running still arrives here, but its COMPLETED message leads to no
	    // completion callback because it is cancelled.
	    KiiFutureTask future = (KiiFutureTask)r;
	    Message msg = handler.obtainMessage();
	    msg.what = InternalHandler.COMPLETED;
	    msg.obj = future;
	    msg.sendToTarget();
	    // Removed after the message is posted, so TaskMap no longer holds a finished task.
	    TaskMap.getInstance().remove(future.getTaskId());
        super.afterExecute(r,t);
    }

    @Override
    public void execute(Runnable command)
    {
        // The command must be a KiiTask; its id is set before super.execute, so a worker never
        // runs a task without one.
        KiiFutureTask fTask = new KiiFutureTask(command,null);
        int id = TaskMap.getInstance().add(fTask);
        KiiTask kTask = (KiiTask)command;
        kTask.setTaskId(id);
        super.execute(fTask);
    }

    @Override
    protected void beforeExecute(Thread t,Runnable r)
    {
        KiiFutureTask future = (KiiFutureTask)r;
        Message msg = handler.obtainMessage();
        msg.what = InternalHandler.STARTED;
        msg.obj = future;
        msg.sendToTarget();
        super.beforeExecute(t,r);
    }
    
    public boolean cancel(Runnable r)
    {
        KiiFutureTask future = (KiiFutureTask) r;
        boolean suc = false;
        if (r == null)
        {
            suc = false;
        }
        else
        {
            // true interrupts a running worker; suc is false if the task had already finished or
            // been cancelled, and then no CANCELLED message is sent.
            suc = future.cancel(true);
            // A task still waiting in the pool's queue leaves it, so no worker starts it.
            remove(future);
            TaskMap.getInstance().remove(future.getTaskId());
            if (suc)
            {
                Message msg = handler.obtainMessage();
                msg.what = InternalHandler.CANCELLED;
                msg.obj = future;
                msg.sendToTarget();
            }
        }
        return suc;

    }
    
    

}

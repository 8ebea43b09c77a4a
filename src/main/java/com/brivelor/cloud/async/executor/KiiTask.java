package com.brivelor.cloud.async.executor;

/**
 * Work run by KiiTaskExecutor. The executor sets the task id before the task runs, and posts the
 * callbacks to the main thread; by default they do nothing.
 */
public abstract class KiiTask implements Runnable {
	private int taskId;

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Until the executor sets it, getTaskId() returns 0.
	 */
	public void setTaskId(int id) {
		taskId = id;
	}

	public void executeStartCallback() {
	}

	public void executeCompletionCallback() {
	}

	public void executeCancelCallback() {
	}
}

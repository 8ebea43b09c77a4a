/*
 * Keeps one process-wide map from task ids to runnables, with every method locked on that
 * instance. add hands out ids counting up from 1, so no id repeats until the counter wraps;
 * removing an absent id does nothing and get returns null for it.
 */
package com.brivelor.cloud.async.executor;

import android.util.SparseArray;

public class TaskMap {
	private static TaskMap instance = new TaskMap();

	private int id = 0;
	private SparseArray<Runnable> map = new SparseArray<Runnable>();

	private TaskMap() {
	}

	public static TaskMap getInstance() {
		return instance;
	}

	synchronized public int add(Runnable r) {
		id++;
		map.put(id, r);
		return id;
	}

	synchronized public void remove(int id) {
		map.remove(id);
	}

	synchronized public Runnable get(int id) {
		return map.get(id);
	}

	synchronized public boolean contains(int id) {
		return map.indexOfKey(id) >= 0;
	}
}

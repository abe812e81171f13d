/*
 * Hands out one thread pool per name, creating it on first request and keeping it in a static map
 * for the life of the process. Both methods synchronize on the class, so lookup and creation
 * cannot interleave. Each pool's threads are named after the key plus a running number. clearQueue
 * drops the tasks still waiting in that pool's queue and leaves running ones alone.
 */
package com.ellaza.android.net;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskManager {

	private static class WorkObject {
		LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor executor;
		private ThreadFactory threadFactory;

		public WorkObject(final String name) {
			this.threadFactory = new ThreadFactory() {
				private final AtomicInteger threadNumber = new AtomicInteger(1);

				public Thread newThread(Runnable r) {
					return new Thread(r, name + " #"
							+ threadNumber.getAndIncrement());
				}
			};
			// Core and maximum size are both 2 and the queue is unbounded, so a third task waits
			// in the queue instead of getting a new thread.
			this.executor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,
					workQueue, threadFactory);
		}
	}

	private final static HashMap<String, WorkObject> workObjects = new HashMap<String, WorkObject>();

	public synchronized static ThreadPoolExecutor getExecutor(String name) {
		WorkObject workObject = workObjects.get(name);
		if (workObject == null || workObject.executor == null) {
			workObject = new WorkObject(name);
			workObjects.put(name, workObject);
		}
		return workObject.executor;
	}

	public synchronized static void clearQueue(String name) {
		WorkObject workObject = workObjects.get(name);
		if (workObject != null && workObject.workQueue != null) {
			workObject.workQueue.clear();
		}
	}
}

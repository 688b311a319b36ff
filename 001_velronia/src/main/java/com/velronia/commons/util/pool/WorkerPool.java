package com.velronia.commons.util.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared pool of worker threads for background jobs.
 */
public final class WorkerPool {

	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
		Thread t = new Thread(r, "WorkerPool");
		t.setDaemon(true);
		return t;
	});

	private WorkerPool() {}

	/** Sets the number of threads (at least 1). */
	public static synchronized void setPoolSize(int size) {
		int n = Math.max(1, size);
		if (n > POOL.getMaximumPoolSize()) {
			POOL.setMaximumPoolSize(n);
			POOL.setCorePoolSize(n);
		} else {
			POOL.setCorePoolSize(n);
			POOL.setMaximumPoolSize(n);
		}
	}
}

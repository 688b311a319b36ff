package com.velronia.commons.util.pool;

/**
 * The shared pool of worker threads for background jobs. Each background job here starts its own
 * thread, so there is no pool to size.
 */
public final class WorkerPool {

	private WorkerPool() {}

	public static void setPoolSize(int size) {
	}
}

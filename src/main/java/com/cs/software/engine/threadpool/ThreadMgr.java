package com.cs.software.engine.threadpool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the worker thread pools of the JVM by pool name.
 */
public class ThreadMgr {
	private static final int DEF_ERROR_CODE = -9119;

	private static ThreadMgr threadMgr;

	private Map<String, PoolMgr> pools = Collections.synchronizedMap(new HashMap<String, PoolMgr>());

	public static synchronized ThreadMgr getInstance() {
		if (threadMgr == null)
			threadMgr = new ThreadMgr();
		return threadMgr;
	}

	/**
	 * Creates a pool of worker threads, each running its own instance of the worker service class.
	 *
	 * @param aPoolName name of the pool
	 * @param aWorkerClassName class name of the worker service
	 * @param aMinThreads threads started at once
	 * @param aMaxThreads most threads the pool starts
	 * @param aThreadPriority priority of the threads
	 * @throws Exception if the worker service cannot be created
	 */
	public void setPoolMgr(String aPoolName, String aWorkerClassName, Integer aMinThreads, Integer aMaxThreads, int aThreadPriority) throws Exception {
		pools.put(aPoolName, new PoolMgr(aPoolName, aWorkerClassName, aMinThreads, aMaxThreads, aThreadPriority));
	}

	public PoolMgr getPoolMgr(String aPoolName) {
		return pools.get(aPoolName);
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

package com.cs.software.engine.threadpool;

import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.engine.util.ClassCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pool of worker threads of one worker service class. A job goes to an idle thread, to a new
 * thread while the pool is below its maximum, or else waits until a thread is pushed back.
 */
public class PoolMgr {
	private static Logger cat = LoggerFactory.getLogger(PoolMgr.class.getName());

	private static final int DEF_ERROR_CODE = -9119;

	private final String poolName;
	private final String serviceName;
	private final int maxThreads;
	private final int threadPriority;
	private final ClassCache classCache = new ClassCache();
	private final List<WorkerThread> threads = new ArrayList<WorkerThread>();
	private final Deque<WorkerThread> idleThreads = new ArrayDeque<WorkerThread>();
	private final Deque<MessageIntf> waitingJobs = new ArrayDeque<MessageIntf>();

	public PoolMgr(String aPoolName, String aServiceName, int aMinThreads, int aMaxThreads, int aThreadPriority) throws Exception {
		poolName = aPoolName;
		serviceName = aServiceName;
		maxThreads = Math.max(aMinThreads, aMaxThreads);
		threadPriority = aThreadPriority;
		for (int i = 0; i < aMinThreads; i++)
			idleThreads.push(createThread());
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	/**
	 * Hands a job to a worker thread of the pool.
	 *
	 * @param aMsg the job's message
	 * @throws Exception if a new worker thread cannot be created
	 */
	public synchronized void doJob(MessageIntf aMsg) throws Exception {
		WorkerThread worker = idleThreads.poll();
		if (worker == null && threads.size() < maxThreads)
			worker = createThread();
		if (worker == null)
			waitingJobs.add(aMsg);
		else
			worker.wake(aMsg);
	}

	/**
	 * Called by a worker thread that finished its job: it gets the next waiting job or becomes idle.
	 *
	 * @param aWorker the worker thread
	 * @return boolean true, the thread keeps running
	 */
	public synchronized boolean push(WorkerThread aWorker) {
		MessageIntf msg = waitingJobs.poll();
		if (msg == null)
			idleThreads.push(aWorker);
		else
			aWorker.wake(msg);
		return true;
	}

	private WorkerThread createThread() throws Exception {
		ServicesIntf service = (ServicesIntf) classCache.generateObject(serviceName);
		if (service == null)
			throw new Exception("Worker service not created: " + serviceName);
		WorkerThread worker = new WorkerThread(this, poolName, service);
		worker.setName(new StringBuilder(String.valueOf(poolName)).append("-").append(threads.size() + 1).toString());
		threads.add(worker);
		worker.init();
		worker.start();
		cat.debug("Started worker thread " + worker.getName());
		return worker;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

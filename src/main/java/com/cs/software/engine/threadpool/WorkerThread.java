/*
 * A pooled thread that sleeps until PoolMgr hands it a message through wake. It then runs the
 * service's init, pre, run and post steps on that message and updates the in-process, processed
 * and error counters. Afterwards it hands itself back with push, and a false result from push
 * stops the loop. run, wake and stopThread are synchronized on this thread, and run holds the
 * monitor except while inside wait(), so wake and stopThread can only enter while the worker is
 * waiting.
 */
package com.cs.software.engine.threadpool;

import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.engine.FrameworkBaseThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkerThread extends FrameworkBaseThread {

  private static Logger cat = LoggerFactory.getLogger(WorkerThread.class.getName());

  private final static int DEF_ERROR_CODE = -9119;

  private static final long serialVersionUID = 1L;

  protected PoolMgr poolMgr;

  protected ServicesIntf service;
  protected MessageIntf msg;

  public WorkerThread(final PoolMgr aPoolMgr, final String anId, final ServicesIntf aService) {
    super();

    this.poolMgr = aPoolMgr;
    this.service = aService;
    this.msg = null;
    try {

      // If the priority cannot be set, the failure is logged and construction still completes.
      setPriority(aPoolMgr.getThreadPriority());

    } catch (final Exception e) {
      cat.error(new StringBuilder("Failed to setup context : ").
          append(this.poolMgr.getServiceName()).
          append("for this Worker: ").
          append(this.service.getClass().getName()).
          toString());
    }

  }

  public void init() {
    setRunning(true);
  }

  @Override
  public boolean isActive() {
    return super.isActive();
  }

  synchronized void wake(final MessageIntf aMsg) {
    // The message has to be stored before notify, because the woken loop reads this.msg once it
    // gets the monitor back.
    this.msg = aMsg;
    notify();
  }

  public long getLastUse() {
    // Reads the last activity time of the inherited serviceData.
    return serviceData.getLastActivityTime();
  }

  synchronized void stopThread() {
    // Clearing the flag before notify makes the woken loop skip push and leave the while loop.
    setRunning(false);
    notify();
  }

  public ServicesIntf getServiceIntf() {
    return this.service;
  }

  @Override
  public synchronized void run() {
    if (cat.isDebugEnabled()) {
      cat.debug(new StringBuilder("WorkerThread started -- ").
          append(getName()).
          toString());
    }
    while (isRunning()) {
      if (this.msg == null) {
        try {
          // An interrupt during the wait ends the worker instead of waiting again.
          wait();
        } catch (final InterruptedException e) {
          setRunning(false);
          break;
        }
      }
      if (this.msg != null) {
        this.msg.setLastActivityTime();
        // The flag makes sure the in-process count is decreased only when addInProcess actually
        // succeeded, so the count stays balanced.
        boolean added = false;
        try {
          addInProcess();
          added = true;

          setActive(true);

          try {

            this.service.init(null, this.service, this.msg);
            this.service.runServicePre();
            this.service.runService();
            this.service.runServicePost();

          }catch ( Exception se) {
            // Clears the active state before rethrowing, so the outer handler counts the error on
            // an inactive worker.
            setActive(false);
            throw se;
          }

          setActive(false);

          subtractInProcess();
          addTotalProcessed();
        } catch (final Exception e) {
          if (added) {
            subtractInProcess();
          }
          addTotalErrorNumber();
          cat.warn(new StringBuilder("Worker Thread Failed Exception: ").append(e.toString()).toString());
        }
      }
      // Clearing the message makes the next pass wait for a new one from wake.
      this.msg = null;
      if (isRunning() && this.poolMgr != null) {
        // The result of push decides whether this worker keeps running.
        setRunning(this.poolMgr.push(this));
        notify();
      }
    }
    if (cat.isDebugEnabled()) {
      cat.debug(new StringBuilder("WorkerThread finished -- ").
          append(getName()).
          toString());
    }
  }

  public void shutdown() {

    // Stops the loop and then shuts down the service this worker runs.
    setRunning(false);

    this.service.shutdown();

  }

  @Override
  public int getDefError() {
    return DEF_ERROR_CODE;
  }

}

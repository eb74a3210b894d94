/*
 * Gathers the contract shared by framework parts: running and active flags, counters for messages,
 * errors, processed and in-process work that resetTotals clears, register and deRegister to link
 * parts to one another, and the entry points that take a message. Because the interface extends
 * Serializable, an implementation's non-transient fields have to be serializable for the part to
 * be serialized.
 */
package com.cs.software.api;

import java.io.Serializable;

/**
 * The behaviour every framework part (JVM service, engine, transport, worker thread) shares:
 * running state, message totals and registration.
 */
public interface FrameworkIntf extends Serializable {
	public static final Boolean FLAG_TRUE = Boolean.TRUE;
	public static final Boolean FLAG_FALSE = Boolean.FALSE;

	public FrameworkIntf getJvmService();
	public String getJvmId();
	public String getName();
	public boolean isRunning();
	public void setRunning(boolean aFlag);
	public boolean isActive();
	public void setActive(boolean aFlag);
	public long getTotalErrorNumber();
	public void addTotalErrorNumber();
	public long getTotalProcessed();
	public void addTotalProcessed();
	public long getInProcess();
	public void addInProcess();
	public void subtractInProcess();
	public long getTotalMsgNumber();
	public void addTotalMsgNumber();
	public void resetTotals();
	public void register(FrameworkIntf aFramework);
	public void deRegister(FrameworkIntf aFramework);
	public void initMessage(MessageIntf aData) throws Exception;
	public void doMessage(MessageIntf aData);
	public void doEventMessage(MessageIntf aData);
	public MessageIntf getStats();
}

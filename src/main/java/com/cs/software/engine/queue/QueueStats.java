/*
 * Holds a hash code fixed at construction and a processed-message count that callers raise one at
 * a time.
 */
package com.cs.software.engine.queue;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Statistics of a transport: the messages it processed.
 */
public class QueueStats {
	private final int userHashCode;
	private final AtomicLong processCount = new AtomicLong();

	public QueueStats(int aHashCode) {
		userHashCode = aHashCode;
	}

	public void addProcessCount() {
		// Atomic increment keeps concurrent calls from losing counts.
		processCount.incrementAndGet();
	}

	public long getProcessCount() {
		return processCount.get();
	}

	public int getUserHashCode() {
		return userHashCode;
	}
}

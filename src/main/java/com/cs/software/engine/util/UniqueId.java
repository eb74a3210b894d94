package com.cs.software.engine.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes ids unique to this JVM: a prefix, a random number chosen at init and a counter.
 */
public class UniqueId {
	private static long randomNumber;
	private static String prefix = "";
	private static final AtomicLong counter = new AtomicLong();

	/**
	 * @return long the random number of this JVM, 0 before init
	 */
	public static long getRandomNumber() {
		return randomNumber;
	}

	public static synchronized void init(long aSeed, String aPrefix) {
		randomNumber = new Random(aSeed).nextInt(Integer.MAX_VALUE) + 1L;
		prefix = aPrefix;
	}

	public static String getId() {
		return new StringBuilder(prefix).append(Long.toHexString(randomNumber)).append("_").append(counter.incrementAndGet()).toString();
	}
}

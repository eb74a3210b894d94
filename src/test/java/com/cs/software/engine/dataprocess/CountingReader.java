package com.cs.software.engine.dataprocess;

/**
 * Test reader: the delimited reader, keeping the last instance made so a test can read its counts.
 */
public class CountingReader extends DataProcessDelimitedReader {
	/**
	 * Static, so it holds whichever reader was built last; read it right after the run that made
	 * it.
	 */
	static CountingReader last;

	public CountingReader() {
		last = this;
	}
}

package com.cs.software.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * An in memory output stream whose written bytes can be read back as an input stream,
 * e.g. to hand a generated document to a FileUtilIntf.
 */
public class ConvertibleOutputStream extends ByteArrayOutputStream {

	/**
	 * Returns the bytes written so far as an input stream.
	 *
	 * @return InputStream over the written bytes
	 */
	public InputStream toInputStream() {
		return new ByteArrayInputStream(buf, 0, count);
	}
}

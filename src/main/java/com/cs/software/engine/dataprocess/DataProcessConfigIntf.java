package com.cs.software.engine.dataprocess;

import java.io.Serializable;
import java.util.Map;

/**
 * The configuration of a data process: the template, the reader and writer classes and the functions.
 */
public interface DataProcessConfigIntf extends Serializable {
	public String getTemplatePath();
	public Map<String, String> getReaderMap();
	public Map<String, String> getWriterMap();
	public Map<String, String> getFunctionMap();
}

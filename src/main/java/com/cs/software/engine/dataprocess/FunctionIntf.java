package com.cs.software.engine.dataprocess;

/**
 * A function that converts the value of a data process field (a "convert" entry of the field).
 */
public interface FunctionIntf {
	/**
	 * init receives the configuration and the engine of the process whose field values the
	 * function converts.
	 */
	public void init(DataProcessConfigIntf aConfig, DataProcessEngine aProcessEngine) throws Exception;
	public String doFunction(String aValue, String aFunction, DataProcessField aField) throws Exception;
	public String doColumnMath(DataProcessField aField, String aPriorValue, String aSign, String aValue) throws Exception;
	public boolean isSkipDateFormat();
	public void shutdown() throws Exception;
}

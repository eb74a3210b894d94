package com.cs.software.api;

/**
 * A conversion applied to a value while matching data.
 */
public interface MatchETLIntf {
	public void init() throws Exception;
	public String doFunction(String aValue, String aFunctionValue) throws Exception;
	public void shutdown() throws Exception;
}

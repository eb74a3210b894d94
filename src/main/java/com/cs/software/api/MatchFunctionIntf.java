package com.cs.software.api;

import java.util.List;
import java.util.Map;

/**
 * A function that decides if an input value matches a match value.
 */
public interface MatchFunctionIntf {
	public void setFunctionParams(List<Map<String, Object>> aParamList, String aDatabasePoolName) throws Exception;
	public boolean runFunction(Object anInputValue, Object aMatchValue, String aFunction, String aMatchEndValue);
	public void resetFunction() throws Exception;
	public void shutdown();
}

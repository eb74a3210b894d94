/*
 * Takes function parameters and a database pool name, is initialised with a match map and its
 * data, then runs; resetFunction and shutdown clear or end it.
 */
package com.cs.software.api;

import java.util.List;
import java.util.Map;

/**
 * Writes the result of a match.
 */
public interface MatchOutputIntf {
	public void setFunctionParams(List<Map<String, Object>> aParamList, String aDatabasePoolName) throws Exception;
	public void init(Map<String, Object> aMatchMap, Map<String, Object> aMatchData) throws Exception;
	public void runMatchOutput();
	public void resetFunction() throws Exception;
	public void shutdown();
}

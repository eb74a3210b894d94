package com.cs.software.engine.match.function;

import com.cs.software.api.MatchFunctionIntf;
import com.cs.software.engine.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * Default match function: runFunction never matches, and setup, reset and shutdown do nothing.
 * Subclasses override what they need.
 */
public class MatchFunctionBase implements MatchFunctionIntf {


	private static final long serialVersionUID = -1378120010675134311L;
	private static final int DEF_ERROR_CODE = -9119;		// default error code for this class
	
	protected DateUtil dateUtil;							// Date Utility class
	
	/**
	 * Creates the Date Utility class if it has not yet been created
	 */
	public void createDateUtil() {
		
		// Created lazily so only subclasses that compare dates pay for DateUtil. The first
		// instance is then kept for the life of this object.
		if(dateUtil == null) {
			dateUtil = new DateUtil();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchFunctionIntf#setFunctionParams(java.util.List, java.lang.String)
	 */
	public void setFunctionParams(List<Map<String, Object>> aParamList, 
			String aDatabasePoolName) throws Exception {
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchFunctionIntf#runFunction(java.lang.Object, java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean runFunction(Object anInputValue, Object aMatchValue, String aFunction, String aMatchEndValue) {
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchFunctionIntf#resetFunction()
	 */
	public void resetFunction() throws Exception {
		
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchFunctionIntf#shutdown()
	 */
	public void shutdown() {
		
	}
	
	/**
	 * Returns the error code for this class 
	 * 
	 * @return error code for this class
	 */
	public int getDefError() {
		return(DEF_ERROR_CODE);
	}
}

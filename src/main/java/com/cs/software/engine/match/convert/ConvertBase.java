package com.cs.software.engine.match.convert;

import com.cs.software.api.MatchETLIntf;

/**
 * Base conversion class, returns the input value unchanged.
 */
public class ConvertBase implements MatchETLIntf {

	private static final int DEF_ERROR_CODE = -9119; // default error code for this class
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchETLIntf#init()
	 */
	public void init() throws Exception {
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchETLIntf#doFunction(java.lang.String, java.lang.String)
	 */
	public String doFunction(String aValue, String aFunctionValue) throws Exception {
		// Identity conversion. aFunctionValue is ignored and a null aValue comes back as null.
		// Subclasses override this to transform the value.
		return(aValue);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchETLIntf#shutdown()
	 */
	public void shutdown() throws Exception {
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

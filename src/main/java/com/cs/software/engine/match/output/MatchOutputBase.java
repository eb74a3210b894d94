package com.cs.software.engine.match.output;

import com.cs.software.api.MatchOutputIntf;

import java.util.List;
import java.util.Map;

/**
 * Fallback output for when no output class is configured: it prints the match row and data row to
 * standard out.
 */
public class MatchOutputBase implements MatchOutputIntf {


	private static final long serialVersionUID = -1378120010675134311L;
	private static final int DEF_ERROR_CODE = -9119;		// default error code for this class
	
	protected Map<String, Object> matchMap;					// map of all defined field names and values from the match file
	protected Map<String, Object> matchData;				// map of all field names and values from the processed data file
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchOutputIntf#setFunctionParams(java.util.List, java.lang.String)
	 */
	public void setFunctionParams(List<Map<String, Object>> aParamList, 
			String aDatabasePoolName) throws Exception {
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchOutputIntf#init(java.util.Map, java.util.Map)
	 */
	public void init(Map<String, Object> aMatchMap, Map<String, Object> aMatchData) throws Exception {
		
		 matchMap 	= aMatchMap;
		 matchData 	= aMatchData;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchOutputIntf#runMatchOutput()
	 */
	public void runMatchOutput() {
		
		// Prints rather than logs. init must run first, otherwise both maps print as null.
		System.out.println("No Match Output Class Defined!");
		
		System.out.println("Match Row: " + matchMap);
		System.out.println("Data Row: " + matchData);
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchOutputIntf#resetFunction()
	 */
	public void resetFunction() throws Exception {
		
		// Drops both row references so the next row cannot reuse stale data. init must be called
		// again before runMatchOutput.
		matchMap 	= null;
		matchData 	= null;
	}


	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchOutputIntf#shutdown()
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

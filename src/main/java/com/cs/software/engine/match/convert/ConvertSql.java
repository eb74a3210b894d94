package com.cs.software.engine.match.convert;

import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to run a sql statement and return the result to the container program.
 */
public class ConvertSql extends ConvertBase {

	private static final int DEF_ERROR_CODE = -9119; // default error code for this class
	
	protected List<String> inputParams;			// list of field names that will be used as sql parameters
	protected String tag;						// a tag used for logging
	protected String sqlStr;					// the sql statement to be run
	protected Map<String, String> fieldSqlMap;	// map that holds previous sql sub routine calls
	
	/**
	 * Loads the class variables
	 * 
	 * @param aTag				tag used to identify the sql statement
	 * @param aSqlStr			the sql statement to be run
	 * @param aParams			the list of field names that will be used as sql parameters
	 * 
	 * @throws Exception
	 */
	public void runFieldSql(String aTag, String aSqlStr, List<String> aParams) throws Exception {
		
		// Only stores settings; no SQL runs until doFunction. Changing tag also changes the cache
		// keys, so old cached results stop matching.
		tag 		= aTag;
		sqlStr 		= aSqlStr;
		inputParams = aParams;
	}

	
	/* (non-Javadoc)
	 * @see com.cs.software.api.MatchETLIntf#doFunction(java.lang.String, java.lang.String)
	 */
	public String doFunction(String aValue, String aFunctionValue) throws Exception {

		String val 				= null;							// the return value for the first field of the sql statement return
		String keyStr 			= tag;							// the key to save this data by
		List<Object> params 	= null;							// the parameters used for the prepared sql call
		
		// Save the values for the parameters in a list
		if(inputParams != null && inputParams.size() > 0) {
			
			params = new ArrayList<Object>();
			String key 			= null;							// The field name that this value corresponds to
			String keyValue 	= null;							// The value of the specified field
			
			for(int i=0; i<inputParams.size(); i++) {
				
				key 		= inputParams.get(i);
				// Every entry in inputParams binds the same aValue; the list only sets how many
				// placeholders receive it. With two params and aValue "7", keyStr becomes tag_7_7.
				keyValue 	= aValue;
				params.add(XMLUtil.convertCharToHex(keyValue));
				keyStr 		+= "_" + keyValue;
			}
		}
		
		// Check and see if we have already run this sql and parms before, if so, return the value
		if(fieldSqlMap == null) {
			// Cache is per instance and is never cleared here, so it grows with each distinct
			// input.
			fieldSqlMap 	= new HashMap<String, String>();
		}
		// Only non-null results are cached, so an input whose query returns no rows hits the
		// database on every call.
		String fieldVal 	= fieldSqlMap.get(keyStr);
		if(fieldVal != null) {
			return(fieldVal);
		}
		
		// Convert the special characters in the sql statement
		String tmpSql 				= XMLUtil.convertCharToHex(sqlStr);
		
		// Connect to the data base
		DataView dataView 			= null;
		DataStoreUtil dataStore 	= new DataStoreUtil();
		// Always uses the Variables.DS_MYSQL pool, whatever the caller.
		dataStore.setDataStorePoolName(Variables.DS_MYSQL);
		
		// Get the data
		if(params == null || params.size() == 0) {
			dataView 				= dataStore.getData(tag, tmpSql, null);
			
		} else {
			dataView 				= dataStore.getData(tag, tmpSql, params);
		}
		
		// Save the value of the first field of the first row of the sql statement return
		if(dataView.getRowCount() > 0) {
			// Only row 0, column 0 is kept; further rows or columns are dropped. When there are no
			// rows, null is returned and nothing is cached.
			val 					= dataView.getFieldStr(0, 0);

			// Dismantle the data returned for this call
			dataView.clearTableData();
			
			// Save the return value for later references
			fieldSqlMap.put(keyStr, val);
		}
		
		
		// Return the value
		return(val);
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

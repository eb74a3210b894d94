package com.cs.software.engine.schema;

import java.util.Map;

/**
 * ValidationBase class is extended by other validation classes. This class 
 * implements the ValidationIntf interface.
 *
 */
public class ValidationBase implements ValidationIntf {

	private static final long serialVersionUID = -4384545969048599358L;

	private static final int DEF_ERROR_CODE = -9119;

	protected StringBuilder errorMessage;

	protected String errorFieldName, inputColumn, regEx;
	protected boolean errorFlag, validationPassed;
	
	@Override
	public String getOutputErrorField() {
		return errorFieldName;
	}

	@Override
	public void init(Map<String, Object> aData) {
		errorFieldName = (String)aData.get("OUTPUT_COLUMN");
		inputColumn = (String)aData.get("INPUT_COLUMN");
		regEx = (String)aData.get("REGEX");
		// ERRORFLAG must be present. A missing value throws NullPointerException when unboxed.
		errorFlag = (Boolean)aData.get("ERRORFLAG");
	}

	@Override
	public String getErrorMessage() {
		if (errorMessage!=null) {
			return errorMessage.toString();
		}
		return null;
	}

	@Override
	public boolean isValid() {
		// When the error flag is off, a failed validation never blocks the save.
		if (errorFlag) {
			return validationPassed;
		}
		return true;
	}

	@Override
	public void doValidation(TableInfoIntf aTableInfoIntf, Map<String, Object> aFieldData, Long anUserId, String aScreenName) throws Exception {
		// The base check always fails, so it blocks only when the error flag is on.
		validationPassed = false;
	}

	@Override
	public void shutdown() {
		if (errorMessage!=null) {
			errorMessage = null;
		}		
	}

	/**
	 * getDefError is used to return a default error number 
	 * when there is no error
	 * 
	 * @return int
	 */
	public int getDefError() {
		return DEF_ERROR_CODE;
	}

}

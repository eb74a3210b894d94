package com.cs.software.engine.schema;

import java.io.Serializable;
import java.util.Map;

/**
 * A validation run on the data of a table before it is saved.
 */
public interface ValidationIntf extends Serializable {
	public void init(Map<String, Object> aData);
	public void doValidation(TableInfoIntf aTableInfoIntf, Map<String, Object> aFieldData, Long anUserId, String aScreenName) throws Exception;
	public boolean isValid();
	public String getErrorMessage();
	public String getOutputErrorField();
	public void shutdown();
}

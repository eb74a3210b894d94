/*
 * Test validation that passes only when the field map holds a non-null value under inputColumn,
 * and otherwise sets errorMessage to the column name followed by " is required".
 */
package com.cs.software.engine.schema;

import java.util.Map;

/**
 * Test validation: the INPUT_COLUMN must have a value.
 */
public class NameValidation extends ValidationBase {
	private static final long serialVersionUID = 1L;

	@Override
	public void doValidation(TableInfoIntf aTableInfoIntf, Map<String, Object> aFieldData, Long anUserId, String aScreenName) {
		validationPassed = aFieldData.get(inputColumn) != null;
		if (!validationPassed)
			errorMessage = new StringBuilder(inputColumn).append(" is required");
	}
}

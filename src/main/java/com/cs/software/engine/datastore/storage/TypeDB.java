package com.cs.software.engine.datastore.storage;

import com.cs.software.engine.datastore.TypeBaseIntf;
import com.cs.software.engine.datastore.TypeIntf;

/**
 * A database column of a data view: its name, SQL type and whether it allows null.
 */
public class TypeDB implements TypeBaseIntf, TypeIntf {
	private final String fieldName;
	private final int sqlType;
	private final boolean nullAllowed;

	public TypeDB(String aFieldName, int aSqlType, boolean aNullAllowed) {
		fieldName = aFieldName;
		sqlType = aSqlType;
		nullAllowed = aNullAllowed;
	}

	@Override
	public TypeIntf getTypeIntf() {
		return this;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	/** The java.sql.Types type of the column. */
	public int getSqlType() {
		return sqlType;
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}
}

package com.cs.software.engine.datastore;

/**
 * The type of a column: its field name.
 */
public interface TypeIntf {
	public String getFieldName();
}

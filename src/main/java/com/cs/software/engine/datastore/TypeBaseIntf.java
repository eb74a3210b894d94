package com.cs.software.engine.datastore;

/**
 * A column of a data view.
 */
public interface TypeBaseIntf {
	public TypeIntf getTypeIntf();
}

package com.cs.software.engine.datastore;

import java.util.Enumeration;

/**
 * The columns of a data view.
 */
public interface MetadataIntf {
	public Enumeration<TypeBaseIntf> getDataFields();
}

package com.cs.software.engine.datastore;

/**
 * What a database vendor gives the data store: its name and how the last generated identity is read.
 */
public interface DBAccessIntf {
	public void setDatabaseName(String aName);
	public String getVendorName();
	public String getIdentityStr();
	public String getIdentityStr(String aSequence);
}

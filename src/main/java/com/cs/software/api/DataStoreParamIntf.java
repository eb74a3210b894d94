package com.cs.software.api;

/**
 * A column of a data store table and the value bound to it in a statement.
 */
public interface DataStoreParamIntf {
	public String getName();
	public boolean isPrimaryKey();
	public boolean isIdentity();
	public void setIdentity(boolean anIdentity);
	public boolean isUse();
	public void setUse(boolean anUse);
	public Object getValue();
	public void setObject(Object aValue);
	public void setObject(String aValue);
	public void setObjectList(Object aValue);
	public void setObjectList(String aValue);
	public void setObjectWithHandler(String aValue) throws Exception;
}

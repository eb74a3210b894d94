package com.cs.software.engine.schema;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The data of a table to save: its column values, the crud action and the fields that find an existing row.
 */
public interface SchemaDataConfigIntf extends Serializable {
	public String getCrud();
	public String getCrudField();
	public void setDataMap(Map<String, Object> aData);
	public void clearDataMapList();
	public List<SchemaDataConfigIntf> getSchemaDataList();
}

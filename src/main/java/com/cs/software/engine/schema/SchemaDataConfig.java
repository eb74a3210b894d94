/*
 * Holds fetched data for one table, to be used by API data beans: an optional single record in
 * dataMap, a list of row maps, a CRUD tag and field, and nested child configs forming a tree.
 * Children are added one at a time through setSchemaData. clearSchemaData walks that tree
 * depth-first, emptying each child's rows and record before emptying the child list itself.
 */
package com.cs.software.engine.schema;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 			Description:	Represents fetched data that is formatted for use by the api data beans.
 * 			Stores a list of data rows.
 * 			If the data contains master records we store them in dataMap.
 * 			TableName and Crud are standard elements in the fetched data.
 * </pre>
 */

@JsonPropertyOrder({"tableName", "dataMap"})
public class SchemaDataConfig implements SchemaDataConfigIntf{
	private static final long serialVersionUID = 3187075287968120486L;

	@JsonIgnore
	private final static int DEF_ERROR_CODE = -9119;
	
	protected Map<String, Object> dataMap;
	protected List<Map<String, Object>> dataMapList;
	// Child configs. @JsonIgnore on the accessors keeps them out of the JSON.
	protected List<SchemaDataConfigIntf> schemaDataList;
	
	private String tableName;
	private String crudField;
	private String crudTag;
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String aTableName) {
		tableName = aTableName;
	}
	
	// Returns crudTag, the operation marker such as "U". The name of the field it applies to is
	// kept separately in crudField.
	public String getCrud() {
		return crudTag;
	}
	
	public void setCrud(String aTag) {
		crudTag = aTag;
	}
	
	public String getCrudField() {
		return crudField;
	}
	
	public void setCrudField(String aField) {
		crudField = aField;		
	}
	
	public Map<String, Object> getDataMap() {
		return dataMap;
	}
	
	public void setDataMap(Map<String, Object> aData) {
		dataMap = aData;
	}
	
	public void clearDataMapList() {
		if (dataMapList != null) {
			dataMapList.clear();
		}
	}
	
	// Creates the row list on first use, so getDataList stays null until a row is added or a list
	// is set.
	public void addDataMapList(Map<String, Object> aData) {
		if (dataMapList == null) {
			dataMapList = new ArrayList<Map<String, Object>>();	
		}
		
		dataMapList.add(aData);
	}	
	
	public List <Map<String, Object>> getDataList() {
		return dataMapList;
	}
	
	public void setDataList(List <Map<String, Object>> aData) {
		dataMapList = aData;
	}
	
	
	@JsonIgnore
	public List<SchemaDataConfigIntf> getSchemaDataList() {
		return schemaDataList;
	}
	
	@JsonIgnore
	public void setSchemaData(SchemaDataConfigIntf aSchemaData) {
		if (schemaDataList == null) {
			schemaDataList = new ArrayList<SchemaDataConfigIntf>();
		}
		
		schemaDataList.add(aSchemaData);
	}
	
	// Clears only the children. This config's own dataMap and dataMapList are kept.
	public void clearSchemaData() {
		clearSchemaData(schemaDataList);
	}
	
	// Each child is cleared before the list is emptied. Emptying the list first would leave the
	// loop nothing to visit.
	public void clearSchemaData(List<SchemaDataConfigIntf> aSchemaDataList) {
		if (aSchemaDataList != null) {
			SchemaDataConfigIntf tmpSchemaData;
			for (int i=0; i < aSchemaDataList.size(); i++) {
				tmpSchemaData =  aSchemaDataList.get(i);
				clearSubSchemaData (tmpSchemaData);
			}
			aSchemaDataList.clear();
		}
	}
	@JsonIgnore
	private void clearSubSchemaData(SchemaDataConfigIntf aSchemaData) {
		aSchemaData.clearDataMapList();
		aSchemaData.setDataMap(null);
		clearSchemaData(aSchemaData.getSchemaDataList());
	}
	@JsonIgnore
	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

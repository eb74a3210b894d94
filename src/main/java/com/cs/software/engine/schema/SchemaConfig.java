/*
 * Holds one client's schema configuration: settings maps for the database, reader, security, cloud
 * files and Kafka, a list of engine entries, table definitions and schema data lists. Jackson
 * writes it with the property order given below, and the @JsonIgnore members stay out of the JSON.
 * Table definitions are kept as a list, so buildTableMap must run after setTableInfo before
 * getTableInfoIntf can find a table by name. Until then, lookups return null.
 */
package com.cs.software.engine.schema;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *      Description:    Schema Config represents all information used to populate the
 *                      Schema.json used in the rest applications instantiates a 
 *                      bean to handle the fetch and formatting of data.
 * </pre>
 */

@JsonPropertyOrder({"clientKey", "skipDB", "databaseMap", "tableInfoList"})
public class SchemaConfig implements SchemaConfigIntf{
	private static final long serialVersionUID = 4091469972639912530L;

	@JsonIgnore
	private final static int DEF_ERROR_CODE = -9119;
	
	// Name index over tableInfoList. Only buildTableMap fills it, so it is stale after later
	// setTableInfo calls.
	@JsonIgnore
	private Map<String, TableInfoIntf> tableMap;
	
	protected List<TableInfo> tableInfoList;
	protected List<SchemaDataConfig> schemaData;
	
	protected Map<String, String> securityMap;
	protected Map<String, String> databaseMap;
	protected Map<String, String> databaseReaderMap;	
	protected Map<String, String> cloudFileMap; 	
	protected Map<String, String> kafkaMap; 	
	
	protected List<Map<String, String>> engineList;
	
	private String clientKey;
	private boolean skipDB;
	
	
	public String getClientKey() {
		return clientKey;
	}
	
	public void setClientKey(String aKey) {
		clientKey = aKey;
	}
	
	public boolean isSkipDB() {
		return skipDB;
	}
	
	public void setSkipDb(boolean aFlag) {
		skipDB = aFlag;
	}	

	public Map<String, String> getDatabaseMap() {
		return databaseMap;
	}
	
	public void setDatabaseMap(Map<String, String> aData) {
		databaseMap = aData;
	}
	
	// Falls back to databaseMap, so readers share the main connection settings unless a separate
	// reader map was set.
	public Map<String, String> getDatabaseReaderMap() {
		if (databaseReaderMap == null) {
			return databaseMap;
		}
		return databaseReaderMap;
	}
	
	public void setDatabaseReaderMap(Map<String, String> aData) {
		databaseReaderMap = aData;
	}	
	
	public Map<String, String> getSecurityMap() {
		return securityMap;
	}
	
	public void setSecurityMap(Map<String, String> aData) {
		securityMap = aData;
	}
	
	public Map<String, String> getCloudFileMap() {
		return cloudFileMap;
	}
	
	public void setCloudFileMap(Map<String, String> aData) {
		cloudFileMap = aData;
	}
	
	public Map<String, String> getKafkaMap() {
		return kafkaMap;
	}
	
	public void setKafkaMap(Map<String, String> aData) {
		kafkaMap = aData;
	}	
	
	@JsonIgnore
	public Map<String, String> getEngineMap(String anEngineName) {
		Map<String, String> dataMap= null;
		String engineName;
		if (engineList != null) {
			for (int i=0; i < engineList.size(); i++) {
				 dataMap = engineList.get(i);
				 engineName = dataMap.get("ENGINENAME");
				 if (engineName != null && engineName.equalsIgnoreCase(anEngineName)) {
					 return dataMap;
				 }
			}
			return null;
		}
		return dataMap;
	}
	

	public List<Map<String, String>> getEngineList() {
		return engineList;
	}
	
	public void setEngineList(List<Map<String, String>> aData) {
		engineList = aData;
	}	
	
	@JsonIgnore
	public TableInfoIntf getTableInfoIntf(String aTableName) {
		if (tableMap == null) {
			return null;
		}
		return tableMap.get(aTableName);
	}
	
	
	public List<TableInfo> getTableInfo() {
		return tableInfoList;
	}
	
	// Appends rather than replaces: two calls with lists of two tables leave four entries.
	// tableMap stays unchanged until buildTableMap runs.
	public void setTableInfo(List<TableInfo> aTableInfo) {
		if (tableInfoList == null) {
			tableInfoList = new ArrayList<TableInfo>();
		}
		
		tableInfoList.addAll(aTableInfo);
	}
	
	public List<SchemaDataConfig> getSchemaDataConfig() {
		return schemaData;
	}	
	
	// A null argument is ignored. Otherwise the entries are appended to any already held.
	public void setSchemaDataConfig(List<SchemaDataConfig> aSchemaData) {
		if (aSchemaData == null) {
			return;
		}
		
		if (schemaData == null) {
			schemaData = new ArrayList<SchemaDataConfig>();
		}
		
		schemaData.addAll(aSchemaData);
	}		
	
	@JsonIgnore
	public void buildTableMap() {
		if (tableInfoList == null) {
			return;
		}
		
		if (tableMap == null) {
			tableMap = new HashMap<String, TableInfoIntf> ();
		}else {
			tableMap.clear();
		}
		
		TableInfoIntf ti;		
		int size = tableInfoList.size();
		for (int i=0; i < size; i++) {
			ti = tableInfoList.get(i);
			tableMap.put(ti.getTableName(), ti);
		}
	}

	@JsonIgnore
	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

/*
 * Contract for a serializable schema configuration, covering settings maps, engine entries, table
 * definitions and schema data. In SchemaConfig, table lookup by name works only after
 * buildTableMap has indexed the table list. The reader map getter there falls back to the main
 * database map.
 */
package com.cs.software.engine.schema;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface SchemaConfigIntf extends Serializable{
	public String getClientKey();
	public void setClientKey(String aKey);
	
	public boolean isSkipDB();
	public void setSkipDb(boolean aFlag);
	
    
    public Map<String, String> getDatabaseMap();
    public void setDatabaseMap(Map<String, String> aData);

    public Map<String, String> getDatabaseReaderMap();
    public void setDatabaseReaderMap(Map<String, String> aData);
    
    public Map<String, String> getSecurityMap();
    public void setSecurityMap(Map<String, String> aData);   

    public Map<String, String> getCloudFileMap();
    public void setCloudFileMap(Map<String, String> aData);   
    
    public Map<String, String> getKafkaMap();
    public void setKafkaMap(Map<String, String> aData);
    
	/**
	 * In SchemaConfig, the match is on the ENGINENAME entry, ignoring case.
	 */
	public Map<String, String> getEngineMap(String anEngineName);
	
	public List<Map<String, String>>  getEngineList();	
	public void setEngineList(List<Map<String, String>> aData);
	
	public TableInfoIntf getTableInfoIntf(String aTableName);
    public List<TableInfo> getTableInfo();
    /**
     * In SchemaConfig this appends to the held list instead of replacing it.
     */
    public void setTableInfo(List<TableInfo> aTableInfo);
    
    /**
     * Must be called after setTableInfo for getTableInfoIntf to see those tables.
     */
    public void buildTableMap();
    
    public List<SchemaDataConfig> getSchemaDataConfig();
    public void setSchemaDataConfig(List<SchemaDataConfig> aSchemaData);    
}

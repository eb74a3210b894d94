/*
 * Declares the contract for the rule set of one table, with accessors for its key, parent, foreign
 * keys, memory tables, validations and flags. It also declares the operations that read field
 * metadata and views from a named data-store pool, and that save and audit rows. It extends
 * Serializable, so any implementation that keeps these values in fields needs them serializable
 * for the object to be serialized.
 */
package com.cs.software.engine.schema;

import com.cs.software.engine.datastore.DataView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The rules of a table: its key, parent, foreign keys, memory tables, validations, duplicate-key fields
 * and audit and version flags, and the saving of a row by those rules.
 */
public interface TableInfoIntf extends Serializable {
	public String getTableName();
	public void setTableName(String aTableName);
	public String getPrimaryKey();
	public void setPrimaryKey(String aFieldName);
	/**
	 * Holds the key value of the row at hand, while getPrimaryKey gives the name of the key field.
	 */
	public Object getPrimaryKeyValue();
	public void setPrimaryKeyValue(Object aValue);
	public String getParentTable();
	public void setParentTable(String aTableName);
	public String getParentAuditField();
	public void setParentAuditField(String aFieldName);
	public List<Map<String, String>> getForeignKey();
	public void setForeignKeyMap(Map<String, String> aData);
	public void setForeignKey(List<Map<String, String>> aData);
	public List<Map<String, String>> getMemoryTable();
	public void setMemoryTableMap(Map<String, String> aData);
	public void setMemoryTable(List<Map<String, String>> aData);
	public List<Map<String, Object>> getValidationList();
	public void setValidationList(List<Map<String, Object>> aData);
	public SchemaDataConfig getSchemaDataConfig();
	public void setSchemaDataConfig(SchemaDataConfig aSchemaDataConfig);
	public List<String> getDuplicateFieldList();
	public String getCrudFields();
	public boolean isAudit();
	public void setAudit(boolean aFlag);
	public boolean isVersioned();
	/**
	 * Takes the table name as an argument instead of reading getTableName, so callers choose the
	 * table to describe.
	 */
	public DataView getFields(String aPoolName, String aTableName) throws Exception;
	public DataView getDataView(String aPoolName, String aRefName, String aQuery, List<Object> aParams) throws Exception;
	/**
	 * The SchemaDataConfigIntf argument brings the crud action and crud field used for the save.
	 */
	public void saveData(String aPoolName, Map<String, Object> aFieldData, Long anUserId, SchemaDataConfigIntf aSchemaData,
			String aScreenName) throws Exception;
	/**
	 * Takes the row both as it is now and as it was before the action, so the audit can show both
	 * states.
	 */
	public void auditRow(Long anUserId, String anAction, String aScreenName, Map<String, Object> aData, Map<String, Object> anOldData) throws Exception;
	public TableInfoIntf getTableInfo();
	public List<String> getRequiredFields() throws Exception;
}

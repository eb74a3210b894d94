package com.cs.software.engine.schema;

import com.cs.software.api.GenPasswordIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.ClassCache;
import com.cs.software.engine.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TableInfoDB class is used to insert/update/delete/get data from a
 * table based on the table information/schema.
 *
 */
public class TableInfoDB {
	
	private static final int DEF_ERROR_CODE = -9119;
	
	private static final int AUDIT_CHAR_COUNT = 1000;
	
	/**
	 * Maps a table name to the primary key of the last row this instance saved to it. The memory
	 * table step reads it to fill columns on later saves.
	 */
	private Map<String,Object> tableInfoMap = new HashMap<String,Object>();
	
	/**
	 * Shared by all instances for the life of the class. Entries are added only when a foreign key
	 * definition has CacheKey "true", and nothing here ever removes them.
	 */
	private static final Map<String,Object> foreignKeyCache = new ConcurrentHashMap<String,Object>();
	
	private ClassCache classCache;
	
	private DataStoreUtil dataStore;
	
	private TableInfoIntf tableInfo;
	
	private Object primaryKeyValue;
	
	private Object primaryKeyParentValue;
	
	private DateUtil dateUtil;
	
	/**
	 * Default Constructor
	 */
	public TableInfoDB() {
		super();
	}
	
	/**
	 * Getter method to return the primary key value that was inserted into
	 * the database. 
	 * 
	 * @return				The primary key value from the database
	 * 
	 * @return Object
	 */
	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}
	
	/**
	 * Setter method to set the primary key 
	 * 
	 * @param aValue		A primary key value
	 */
	public void setPrimaryKeyValue(Object aValue) {
		primaryKeyValue = aValue;
	}
	
	/**
	 * Setter method to set the data store used for database access.
	 * 
	 * @param aDataStore	A data store reference
	 */
	public void setDataStore(DataStoreUtil aDataStore) {
		dataStore = aDataStore;
	}
	
	/**
	 * setTableInfo is used to set the table information reference into this 
	 * class.
	 * 
	 * @param aTable		A table information reference
	 */
	public void setTableInfo(TableInfoIntf aTable) {
		tableInfo = aTable;
	}
	
	/**
	 * saveData is used to insert, update or delete table information
	 * into the specified table.
	 * 
	 * @param aPoolName		A connection database connection pool name
	 * @param aFieldData	A table data store in a Map key/value
	 * @param anUserId		A user id who is the data is going to be stored into
	 * the database
	 * @param aSchemaData	A schema data reference
	 * @param aScreenName	A screen name for auditing purposes
	 * @throws Exception	Throws an exception if errors occur
	 */
	public void saveData(String aPoolName, Map<String,Object> aFieldData, Long anUserId, SchemaDataConfigIntf aSchemaData, String aScreenName) throws Exception {
		if (dataStore==null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		List<Object> params = new ArrayList<Object>();
		String dataBuf;
		int q, listSize = 0;
		List<Map<String,String>> foreignKeyList = tableInfo.getForeignKey();
		List<Map<String,String>> memoryTableList = tableInfo.getMemoryTable();
		List<Map<String,Object>> validationList = tableInfo.getValidationList();
		String tableName = tableInfo.getTableName(), primaryKey = tableInfo.getPrimaryKey();
		boolean auditFlag = tableInfo.isAudit();
		if (foreignKeyList!=null) {
			listSize = foreignKeyList.size();
		}
		// A foreign key is looked up only when its output column is null or empty and the first
		// input column has a value. If no row matches, the column is left as it was.
		for (int f=0; f<listSize; f++) {
			params.clear();
			Map<String,String> fData = foreignKeyList.get(f);
			String tmpValue = fData.get("COLUMN");
			if (tmpValue!=null) {
				Object outCol = aFieldData.get(tmpValue);
				if (outCol==null || outCol.toString().isEmpty()) {
					String inputCols = fData.get("INPUT_COLUMN");
					// INPUT_COLUMN and LOOKUP_COLUMN are ";" lists paired by position. Input must
					// have at least as many entries as lookup.
					String [] inputC = inputCols.split(";");
					Object inputCol = aFieldData.get(inputC[0]);
					if (inputCol!=null && !inputCol.toString().isEmpty()) {
						String lookupCol = fData.get("LOOKUP_COLUMN");
						String foreignTableName = fData.get("FOREIGN_TABLE");
						String keyField = fData.get("FOREIGN_KEY");
						StringBuilder foreignKeyCacheKey = new StringBuilder(foreignTableName);
						foreignKeyCacheKey.append(keyField);
						String tmpSql = null;
						// A leading "!" makes the key field a raw select expression with no "F."
						// alias.
						if (keyField.startsWith("!")) {
							tmpSql = new StringBuilder("SELECT ").append(keyField.substring(1)).append(" FROM ").append(foreignTableName).append(" F").toString();
						} else {
							tmpSql = new StringBuilder("SELECT F.").append(keyField).append(" FROM ").append(foreignTableName).append(" F").toString();
						}
						if (foreignTableName.equals("cs_setup_lookup")) {
							String lookupGroup = fData.get("LOOKUPGROUPNAME");
							// The group name is added before the lookup values because its
							// placeholder, in the join, comes before the WHERE placeholders.
							params.add(lookupGroup);
							foreignKeyCacheKey.append(lookupGroup);
							tmpSql = new StringBuilder(tmpSql).append(" INNER JOIN (SELECT LOOKUPGROUPID FROM cs_setup_lookupgroup WHERE GROUPNAME = ?) G ON F.LOOKUPGROUPID = G.LOOKUPGROUPID").toString();
						}
						tmpSql = new StringBuilder(tmpSql).append(" WHERE ").toString();
						String [] lookupC = lookupCol.split(";");
						for (q=0; q<lookupC.length; q++) {
							dataBuf = null;
							if (q==0) {
								dataBuf = new StringBuilder("F.").append(lookupC[q]).append(" = ?").toString();
							} else {
								dataBuf = new StringBuilder(" AND F.").append(lookupC[q]).append(" = ?").toString();
							}
							// Cache key example: table "ORDERS", key "ID", values "A" and "B" give
							// "ORDERSID_A_B". A null value appends "null".
							foreignKeyCacheKey.append("_");
							Object fkVal = aFieldData.get(inputC[q]);
							foreignKeyCacheKey.append(fkVal);
							params.add(fkVal);
							tmpSql = new StringBuilder(tmpSql).append(dataBuf).toString();
						}
						Object foreignKeyResult = foreignKeyCache.get(foreignKeyCacheKey.toString());
						if (foreignKeyResult==null) {
							// The reference name is the table name plus the definition index, e.g.
							// "CUSTOMER0".
							DataView dbView = dataStore.getData(new StringBuilder(String.valueOf(tableName)).append(f).toString(), tmpSql, params);
							if (dbView.getRowCount()>0) {
								foreignKeyResult = dbView.getField(0,0);
								String cacheKey = fData.get("CacheKey"); 
								if (cacheKey!=null && cacheKey.equals("true")) {
									foreignKeyCache.put(foreignKeyCacheKey.toString(), foreignKeyResult);
								}
								aFieldData.put(tmpValue, foreignKeyResult);
								dbView.clearTableData();
							}
						} else {
							aFieldData.put(tmpValue, foreignKeyResult);
						}
					}
				}
			}
		}
		params.clear();
		if (memoryTableList==null) {
			listSize = 0;
		} else {
			listSize = memoryTableList.size();
		}
		for (int f=0; f<listSize; f++) {
			Map<String,String> fData = memoryTableList.get(f);
			String tmpTableName = fData.get("MEMORY_TABLE");
			// Fills the column only when it is absent or null, and only if this instance has
			// already saved that table.
			Object tableInfoMemory = tableInfoMap.get(tmpTableName);
			if (tableInfoMemory!=null) {
				Object keyCol = aFieldData.get(fData.get("COLUMN"));
				if (keyCol==null) {
					aFieldData.put(fData.get("COLUMN"), tableInfoMemory);
				}
			}
		}
		if (validationList==null) {
			listSize = 0;
		} else {
			listSize = validationList.size();
		}
		for (int f=0; f<listSize; f++) {
			Map<String,Object> fData = validationList.get(f);
			String className = (String)fData.get("CLASSNAME");
			if (className!=null && !className.isEmpty()) {
				if (classCache==null) {
					classCache = new ClassCache();
				}
				// Validators run in list order. The first invalid one ends the save with its
				// message, after its shutdown.
				ValidationIntf valObj = (ValidationIntf)classCache.generateObject(className);
				if (valObj!=null) {
					valObj.init(fData);
					valObj.doValidation(tableInfo, aFieldData, anUserId, aScreenName);
					if (!valObj.isValid()) {
						String errMsg = valObj.getErrorMessage();
						valObj.shutdown();
						throw new Exception(errMsg);
					}
					valObj.shutdown();
				}
			}
		}
		try {
			// The plain password in the map is replaced by its encrypted form before saving.
			String tmpPass = (String)aFieldData.get("PASSWORD");
			if (tmpPass!=null && !tmpPass.isEmpty()) {
				GenPasswordIntf genPass = Variables.getPasswordClass();
				aFieldData.put("PASSWORD", genPass.encyptPassword(tmpPass));
			}
		} catch (Exception ep) {
			ep.printStackTrace();
			throw ep;
		}
		// Stays "C" unless an update or delete row is resolved below.
		aFieldData.put("__CRUD", "C");
		String crud = aSchemaData.getCrud();
		if (crud!=null && (crud.equalsIgnoreCase("U") || crud.equalsIgnoreCase("D"))) {
			// With no primary key, the row is found by the crud fields. If there are no crud
			// fields, or the query returns zero or several rows, __CRUD stays "C".
			primaryKeyValue = aFieldData.get(primaryKey);
			if (primaryKeyValue==null) {
				boolean runLookup = true;
				String tmpSql, fields[] = null;
				DataView dbView;
				List<Object> keyDataList = new ArrayList<Object>();
				String crudField = aSchemaData.getCrudField();
				// Crud fields from the schema data take precedence over the table's own.
				if (crudField==null) {
					crudField = tableInfo.getCrudFields();
				}
				if (crudField!=null) {
					StringBuilder whereKeyBuf = new StringBuilder();
					fields = crudField.split(";");
					for (int z=0; z<fields.length; z++) {
						if (z>0) {
							whereKeyBuf.append(" AND ");
						}
						String fieldNameTmp = fields[z];
						Object crudValue = aFieldData.get(fieldNameTmp);
						if (crudValue!=null) {
							// Fields whose name ends in "DATE" are compared with DATE(?). Null
							// values become IS NULL and add no parameter.
							if (fieldNameTmp.endsWith("DATE")) {
								whereKeyBuf.append(fieldNameTmp);
								whereKeyBuf.append(" = DATE(?)");
							} else {
								whereKeyBuf.append(fieldNameTmp);
								whereKeyBuf.append(" = ?");
							}
							keyDataList.add(crudValue);
						} else {
							whereKeyBuf.append(fieldNameTmp);
							whereKeyBuf.append(" IS NULL");
						}
					}
					if (runLookup) {
						tmpSql = new StringBuilder("SELECT * FROM ")
								.append(tableName)
								.append(" WHERE ")
								.append(whereKeyBuf).toString();
						dbView = dataStore.getData(new StringBuilder(String.valueOf(tableName)).append("_LookupKey").toString(), tmpSql, keyDataList);
						if (dbView.getRowCount()==1) {
							primaryKeyValue = dbView.getField(0,primaryKey);
							aFieldData.put(primaryKey,primaryKeyValue);
							Map<String,Object> oldData = dbView.getDataMap(0);
							if (crud.equalsIgnoreCase("D")) {
								aFieldData.put("__CRUD", "D");
								aFieldData.put("_DeleteRecord", "true");
								if (auditFlag) {
									auditRow(anUserId, "Delete", aScreenName, aFieldData, oldData);
								}
							} else {
								aFieldData.put("__CRUD", "U");
								if (auditFlag) {
									auditRow(anUserId, "Update", aScreenName, aFieldData, oldData);
								}
							}
							dbView.clearTableData();
						}
					}
				}
			} else {
				// The key is normalized to Long, e.g. "42" becomes 42L. A non-numeric key throws
				// NumberFormatException.
				if (!(primaryKeyValue instanceof Long)) {
					primaryKeyValue = new Long(primaryKeyValue.toString());
					aFieldData.put(primaryKey, primaryKeyValue);
				}
				aFieldData.put("__CRUD", crud.toUpperCase());
				if (crud.equalsIgnoreCase("D")) {
					aFieldData.put("_DeleteRecord", "true");
				}
				// The current row is read before the save so the audit can compare old values with
				// new ones.
				if (auditFlag) {
					DataView dbView;
					String tmpSql;
					tmpSql = new StringBuilder("SELECT * FROM ")
							.append(tableName)
							.append(" WHERE ")
							.append(primaryKey)
							.append(" = ?").toString();
					List<Object> pk_params = new ArrayList<Object>();
					pk_params.add(primaryKeyValue);
					dbView = dataStore.getData(new StringBuilder(String.valueOf(tableName)).append("_LookupPrimKey").toString(), tmpSql, pk_params);
					if (dbView.getRowCount()==1) {
						Map<String,Object> oldData = dbView.getDataMap(0);
						if (crud.equalsIgnoreCase("D")) {
							if (auditFlag) {
								auditRow(anUserId, "Delete", aScreenName, aFieldData, oldData);
							}
						} else {
							if (auditFlag) {
								auditRow(anUserId, "Update", aScreenName, aFieldData, oldData);
							}
						}
						dbView.clearTableData();
					}
				}
			}
		}
		dataStore.SaveData(tableName, aFieldData, anUserId);
		// The key is reread from the map after SaveData, and that value is what this instance and
		// tableInfoMap keep.
		setPrimaryKeyValue(aFieldData.get(primaryKey));
		tableInfoMap.put(tableName, aFieldData.get(primaryKey));
		aFieldData.put("__TABLE", tableName);
		// For versioned tables, "<PK>SET" is set to the key when it is missing. For example,
		// ORDERID 57 gives ORDERIDSET 57, written by a second save.
		if (tableInfo.isVersioned()) {
			Object idSet = aFieldData.get(new StringBuilder(String.valueOf(primaryKey)).append("SET").toString());
			if (idSet==null) {
				Map<String,Object> idSetUpdate = new HashMap<String,Object>();
				idSetUpdate.put(primaryKey, getPrimaryKeyValue());
				idSetUpdate.put(new StringBuilder(String.valueOf(primaryKey)).append("SET").toString(), getPrimaryKeyValue());
				dataStore.SaveData(tableName, idSetUpdate, anUserId);
			}
		}
	}
	
	/**
	 * auditRow method is used to log changes to a data row.
	 * 
	 * @param anUserId			A user id
	 * @param anAction			A String action used for audit purposes 
	 * (Example Update).
	 * @param aScreenName		A screen name for auditing purposes where 
	 * the table is updated.
	 * @param aData				A new data put back to be put into the 
	 * database
	 * @param anOldData			An old data that was saved in the database
	 * @throws Exception	Throws an exception if the audit cannot be saved
	 */
	public void auditRow(Long anUserId, String anAction, String aScreenName, Map<String,Object> aData, Map<String,Object> anOldData) throws Exception {
		try {
			if (aData!=null) {
				String fieldName, tableName = tableInfo.getTableName(), parentTableName = tableInfo.getParentTable();
				Object oldValue, newValue;
				Map<String,Object> auditData = new HashMap<String,Object>();
				Iterator<String> it = aData.keySet().iterator();
				while (it.hasNext()) {
					boolean auditField = false;
					fieldName = it.next();
					newValue = aData.get(fieldName);
					oldValue = anOldData.get(fieldName);
					// A field missing from the old row counts as unchanged, so it is never
					// audited.
					if (oldValue==null && !anOldData.containsKey(fieldName)) {
						oldValue = newValue;
					}
					// Fields in the skip list are never audited.
					if (TableInfo.fieldSkipAuditList.contains(fieldName)) {
						// Do nothing 
					} else {
						// A null or empty new value against a non-null old value is recorded as
						// "[NULL]".
						if (newValue==null || newValue.toString().isEmpty()) {
							if (oldValue!=null) {
								auditField = true; 
								newValue = "[NULL]";
							}
						} else {
							if (oldValue==null) {
								auditField = true; 
								oldValue = "[NULL]";
							} else {
								String tmpOldValue = null, tmpNewValue = null;
								if (dateUtil==null) {
									dateUtil = new DateUtil();
								}
								// Dates are compared by date only, so a change in time of day
								// alone is not audited.
								if (oldValue instanceof Date) {
									tmpOldValue = dateUtil.getDateOnlyString((Date)oldValue);
								} else if (oldValue instanceof byte[]) {
									tmpOldValue = new String((byte[])oldValue, "UTF-8");
								} else {
									tmpOldValue = oldValue.toString();
								}
								if (newValue instanceof Date) {
									tmpNewValue = dateUtil.getDateOnlyString((Date)newValue);
								} else if (newValue instanceof byte[]) {
									tmpNewValue = new String((byte[])newValue, "UTF-8");
								} else {
									tmpNewValue = newValue.toString();
								}
								// Values of 1000 or more characters are cut to 999, so differences
								// past that point are not audited.
								if (tmpOldValue.length()>=AUDIT_CHAR_COUNT) {
									tmpOldValue = tmpOldValue.substring(0,AUDIT_CHAR_COUNT-1);
								}
								if (tmpNewValue.length()>=AUDIT_CHAR_COUNT) {
									tmpNewValue = tmpNewValue.substring(0,AUDIT_CHAR_COUNT-1);
								}
								if (!tmpOldValue.equals(tmpNewValue)) {
									auditField = true;
								}
							}
						}
					}
					if (auditField) {
						// Set once per instance. Later audits keep the first key unless another
						// value is assigned.
						if (primaryKeyParentValue==null) {
							primaryKeyParentValue = primaryKeyValue;
						}
						if (parentTableName==null) {
							parentTableName = tableName;
						}
						// FIRMID and COMPANYID come from the old row.
						auditData.put("FIRMID", anOldData.get("FIRMID"));
						auditData.put("COMPANYID", anOldData.get("COMPANYID"));
						auditData.put("PRIMARYID", primaryKeyValue);
						auditData.put("PRIMARYID_PARENT", primaryKeyParentValue);
						auditData.put("TABLENAME", tableName);
						auditData.put("TABLENAME_PARENT", parentTableName);
						auditData.put("SCREENNAME", aScreenName);
						auditData.put("FIELDNAME", fieldName);
						// Unlike the comparison above, a Date here is stored through toString, not
						// as a date-only string.
						String tmpOldValue = oldValue instanceof byte[] ? new String((byte[])oldValue, "UTF-8") : oldValue.toString();
						if (tmpOldValue.length()>=AUDIT_CHAR_COUNT) {
							tmpOldValue = tmpOldValue.substring(0,AUDIT_CHAR_COUNT-1);
						}
						auditData.put("VALUE_OLD", tmpOldValue);
						String tmpNewValue = newValue instanceof byte[] ? new String((byte[])newValue, "UTF-8") : newValue.toString();
						if (tmpNewValue.length()>=AUDIT_CHAR_COUNT) {
							tmpNewValue = tmpNewValue.substring(0,AUDIT_CHAR_COUNT-1);
						}
						auditData.put("VALUE_NEW", tmpNewValue);
						auditData.put("ACTION", anAction);
						// One audit record is written per changed field. The map is cleared
						// between fields.
						dataStore.SaveAuditData(auditData, anUserId);
						auditData.clear();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is rethrown with the table name added to the message.
			throw new Exception("Audit of " + tableInfo.getTableName() + " failed: " + e.getMessage(), e);
		}
	}
	
	/**
	 * getDataView is used get the data from the database and
	 * put into a DataView
	 * 
	 * @param aPoolName		A connection pool name
	 * @param aRefName		A reference name
	 * @param aQuery		A query string with ? created to set
	 * parameter data.
	 * @param aParams		A list of parameters that are added to the
	 * query string
	 * @return DataView
	 * @throws Exception	Throws an exception if errors occur
	 */
	public DataView getDataView(String aPoolName, String aRefName, String aQuery, List<Object> aParams) throws Exception {
		if (dataStore==null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		return dataStore.getData(aRefName, aQuery, aParams);
	}
	
	/**
	 * getDefError is used to return a default error number 
	 * when there is no error
	 * 
	 * @return int
	 */
	public int getDefError() {
		return DEF_ERROR_CODE;
	}	
	
}

/*
 * Holds one table's save rules, loaded from cs_setup_table and cs_setup_tableinfo or written back
 * there: primary key, parent table, foreign-key lookups, memory-table links, validator classes and
 * the duplicate-field list. saveData applies them in a fixed order: fill foreign keys by lookup
 * queries, copy keys other tables saved earlier, run validators, encrypt PASSWORD, find the
 * existing row and audit changes for updates and deletes, then save and maybe set the version
 * column. auditRow writes one audit record per changed field. The DataStoreUtil is created lazily
 * with the first pool name seen, and column metadata is cached in a static map shared by every
 * instance.
 */
package com.cs.software.engine.schema;

import com.cs.software.api.GenPasswordIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.datastore.MetadataIntf;
import com.cs.software.engine.datastore.TypeBaseIntf;
import com.cs.software.engine.datastore.TypeIntf;
import com.cs.software.engine.datastore.storage.TypeDB;
import com.cs.software.engine.util.ClassCache;
import com.cs.software.engine.util.DateUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@JsonPropertyOrder({
	"tableName",
	"primaryKey",
	"parentTableName",
	"parentFieldName",
	"memoryTableList",
	"foreignKeyList"
})
public class TableInfo implements TableInfoIntf {

	// Static cache of column-metadata views keyed by table name alone, not by pool, shared across
	// instances and filled by getFields; nothing here ever removes an entry.
	private static Map<String, DataView> dataViewTables = new ConcurrentHashMap<>();
	
	@JsonIgnore
	private static final long serialVersionUID = -5844773718691898618L;

	@JsonIgnore
	public static final String FIELD_SEP = ";";
	
	@JsonIgnore
	private static final String ENTRYTYPE_FOREIGNKEY = "Foreign Key";

	@JsonIgnore
	private static final String ENTRYTYPE_MEMORY = "Memory";

	@JsonIgnore
	private static final String ENTRYTYPE_VALIDATION = "Validation";

	@JsonIgnore
	private static final String TABLEINFO_DELETE = "DELETE FROM cs_setup_tableinfo WHERE TABLEID = ?";

	@JsonIgnore
	private static final String TABLEINFODETAILSSql = "SELECT * FROM cs_setup_tableinfo WHERE TABLEID = ?";

	@JsonIgnore
	private static final String TABLEINFODETAILSRefName = "TABLEINFODETAILS";

	@JsonIgnore
	private static final String TABLEINFO_SELECT = "SELECT * FROM cs_setup_table WHERE TABLENAME = ?";

	@JsonIgnore
	private static final String TABLEINFO_REFNAME = "TABLEINFO_SELECT";

	@JsonIgnore
	private static final int DEF_ERROR_CODE = -9119;

	// Audit values are compared and stored cut to at most AUDIT_CHAR_COUNT - 1, that is 999
	// characters.
	@JsonIgnore
	private static final int AUDIT_CHAR_COUNT = 1000;
	
	@JsonIgnore
	private DataStoreUtil dataStore;
	
	// Set by the update/delete lookup and again after each save, and read by other tables'
	// saveData in the memory-table step through getPrimaryKeyValue.
	@JsonIgnore
	private Object primaryKeyValue; // Saved value by saveData
	
	// Assigned only in auditRow, where it takes primaryKeyValue on the first audited field and
	// then keeps that value for every later audit by this instance.
	@JsonIgnore
	private Object primaryKeyParentValue; // Parent key value used for auditing
	
	// Static set of column names that auditRow never records, matched case-sensitively and built
	// once by the first constructor.
	@JsonIgnore
	public static Set<String> fieldSkipAuditList;

	@JsonIgnore
	private DateUtil dateUtil;
	
	@JsonIgnore
	private ClassCache classCache;
	
	private List<Map<String, String>> foreignKeyList;
	private List<Map<String, String>> memoryTableList;
	private List<Map<String, Object>> validationList;
	
	protected List<String> dupFieldList;

	protected SchemaFactory schemaFactory;

	private SchemaDataConfig schemaDataConfig;
	
	private String crudFields;
	private String tableName;
	private String primaryKey;
	
	private String parentTableName;
	private String parentFieldName;

	private boolean versionFlag;
	private boolean nonSqlFlag;
	private boolean auditFlag;
	
	// The skip set is built under the class lock so that only one constructor fills it; auditFlag
	// starts true, so a table is audited unless loadTableInfo or setAudit turns it off.
	public TableInfo() {
		synchronized (TableInfo.class) {
			if (fieldSkipAuditList == null) {
				fieldSkipAuditList = new HashSet<>();
				fieldSkipAuditList.add("CREATEDBY");
				fieldSkipAuditList.add("CREATEDDATE");
				fieldSkipAuditList.add("CHANGEDDATE");
				fieldSkipAuditList.add("CHANGEDBY");
				fieldSkipAuditList.add("PASSWORD");
			}
		}

		nonSqlFlag = false;
		auditFlag = true;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	@Override
	public void setTableName(String aTableName) {
		tableName = aTableName;
	}

	@Override
	public String getPrimaryKey() {
		return primaryKey;
	}

	@Override
	public void setPrimaryKey(String aFieldName) {
		primaryKey = aFieldName;
	}

	@Override
	public String getParentTable() {
		return parentTableName;
	}

	@Override
	public void setParentTable(String aTableName) {
		parentTableName = aTableName;
	}

	@Override
	public String getParentAuditField() {
		return parentFieldName;
	}

	@Override
	public void setParentAuditField(String aFieldName) {
		parentFieldName = aFieldName;
	}

	@Override
	public List<Map<String, String>> getForeignKey() {
		return foreignKeyList;
	}

	@Override
	@JsonIgnore
	public void setForeignKeyMap(Map<String, String> aData) {
		if (foreignKeyList == null) {
			foreignKeyList = new CopyOnWriteArrayList<>();
		}
		
		foreignKeyList.add(aData);
	}

	@Override
	public void setForeignKey(List<Map<String, String>> aData) {
		// Copies into a new CopyOnWriteArrayList, so a null argument throws NullPointerException.
		foreignKeyList = new CopyOnWriteArrayList<>(aData);
	}

	@Override
	@JsonIgnore
	public void setMemoryTableMap(Map<String, String> aData) {
		if (memoryTableList == null) {
			memoryTableList = new CopyOnWriteArrayList<>();
		}
		
		memoryTableList.add(aData);
	}

	@Override
	public List<Map<String, String>> getMemoryTable() {
		return memoryTableList;
	}

	@Override
	public void setMemoryTable(List<Map<String, String>> aData) {
		memoryTableList = new CopyOnWriteArrayList<>(aData);
	}

	@JsonIgnore
	public void setValidationMap(Map<String, Object> aData) {
		if (validationList == null) {
			validationList = new CopyOnWriteArrayList<>();
		}
		
		validationList.add(aData);
	}

	@Override
	public List<Map<String, Object>> getValidationList() {
		return validationList;
	}

	@Override
	public void setValidationList(List<Map<String, Object>> aData) {
		validationList = new CopyOnWriteArrayList<>(aData);
	}

	@Override
	public SchemaDataConfig getSchemaDataConfig() {
		// Creates an empty config on first use, so callers never get null.
		if (schemaDataConfig == null) {
			schemaDataConfig = new SchemaDataConfig();
		}
		
		return schemaDataConfig;
	}

	@Override
	public void setSchemaDataConfig(SchemaDataConfig aSchemaDataConfig) {
		schemaDataConfig = aSchemaDataConfig;
	}

	@Override
	@JsonIgnore
	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	@Override
	@JsonIgnore
	public void setPrimaryKeyValue(Object aValue) {
		primaryKeyValue = aValue;
	}

	@JsonIgnore
	public void setDataStore(DataStoreUtil aDataStore) {
		dataStore = aDataStore;
	}

	@Override
	public DataView getFields(String aPoolName, String aTableName) throws Exception {
		// Served from the static cache by table name; the pool name only matters if the dataStore
		// has not been created yet.
		DataView view = dataViewTables.get(aTableName);
		
		if (view != null) {
			return view;
		}
		
		if (dataStore == null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}

		// The always-false condition returns no rows, so the cached view carries only column
		// metadata.
		String tmpSql = new StringBuilder("SELECT * FROM ").append(aTableName).append(" WHERE 1 = 2").toString();

		view = dataStore.getData(aTableName, tmpSql, null);
		
		dataViewTables.put(aTableName, view);
		
		return view;
	}

	@Override
	public List<String> getDuplicateFieldList() {
		return dupFieldList;
	}

	@Override
	public String getCrudFields() {
		return crudFields;
	}

	// Joins the list with FIELD_SEP into crudFields, e.g. ["FIRMID","CODE"] gives "FIRMID;CODE"; a
	// null or empty list leaves crudFields as it was.
	public void setDuplicateFieldList(List<String> aFieldList) {
		dupFieldList = aFieldList;
		
		if (dupFieldList != null) {
			for (int i = 0; i < dupFieldList.size(); i++) {
				String field = dupFieldList.get(i);
				
				if (i == 0) {
					crudFields = field;
				} else {
					crudFields = new StringBuilder(String.valueOf(crudFields)).append(FIELD_SEP).append(field).toString();
				}
			}
		}
	}
	
	// Null or empty input is ignored; otherwise crudFields is replaced, but the split names are
	// added to any existing dupFieldList rather than replacing it.
	public void setDuplicateFields(String aDupFields) {
		if (aDupFields == null || aDupFields.isEmpty()) {
			return;
		}
		
		crudFields = aDupFields;
		
		if (dupFieldList == null) {
			dupFieldList = new ArrayList<>();
		}
		
		String[] fields = aDupFields.split(FIELD_SEP);

		for (int i = 0; i < fields.length; i++) {
			dupFieldList.add(fields[i]);
		}
	}
	
	public boolean isNonSql() {
		return nonSqlFlag;
	}
	
	public void setNonSql(boolean aFlag) {
		nonSqlFlag = aFlag;
	}
	
	@Override
	public boolean isAudit() {
		return auditFlag;
	}
	
	@Override
	public void setAudit(boolean aFlag) {
		auditFlag = aFlag;
	}
	
	@Override
	public boolean isVersioned() {
		return versionFlag;
	}
	
	public void setVersioned(boolean aFlag) {
		versionFlag = aFlag;
	}
	
	@Override
	@JsonIgnore
	public void saveData(String aPoolName, Map<String, Object> aFieldData, Long anUserId,
			SchemaDataConfigIntf aSchemaData, String aScreenName) throws Exception {
		if (dataStore == null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		
		if (schemaFactory == null) {
			schemaFactory = SchemaFactory.getInstance();
		}
		
		// Reused for each foreign-key query and cleared at the start of each pass.
		List<Object> params = new ArrayList<>();
		int listSize = 0;
		
		if (foreignKeyList != null) {
			listSize = foreignKeyList.size();
		}
		
		// A lookup runs only when COLUMN is null or empty and the first INPUT_COLUMN has a value.
		// LOOKUP_COLUMN part i pairs with INPUT_COLUMN part i: "CODE;FIRMID" with
		// "CUSTCODE;FIRMID" builds "SELECT <FOREIGN_KEY> FROM <FOREIGN_TABLE> WHERE CODE = ? AND
		// FIRMID = ?", bound to the CUSTCODE and FIRMID values. There must be at least as many
		// input columns as lookup columns, or indexing inputC throws.
		for (int f = 0; f < listSize; f++) {
			params.clear();
			Map<String, String> fData = foreignKeyList.get(f);
			String tmpValue = fData.get("COLUMN");
			
			if (tmpValue != null) {
				Object outCol = aFieldData.get(tmpValue);

				if (outCol == null || outCol.toString().isEmpty()) {
					String inputCols = fData.get("INPUT_COLUMN");
					String inputC[] = inputCols.split(FIELD_SEP);
					Object inputCol = aFieldData.get(inputC[0]);

					if (inputCol != null && !inputCol.toString().isEmpty()) {
						String lookupCol = fData.get("LOOKUP_COLUMN");
						String keyField = fData.get("FOREIGN_KEY");
						String tmpSql = new StringBuilder("SELECT ").append(keyField).append(" FROM ").append(fData.get("FOREIGN_TABLE")).append(" WHERE ").toString();
						String lookupC[] = lookupCol.split(FIELD_SEP);
						
						for (int q = 0; q < lookupC.length; q++) {
							String dataBuf = null;
							
							if (q == 0) {
								dataBuf = new StringBuilder(lookupC[q]).append(" = ?").toString();
							} else {
								dataBuf = new StringBuilder(" AND ").append(lookupC[q]).append(" = ?").toString();
							}
							
							params.add(aFieldData.get(inputC[q]));
							tmpSql = new StringBuilder(tmpSql).append(dataBuf).toString();
						}
						
						// The reference name is the table name plus the entry index, e.g.
						// "orders0"; the first row's key is taken, and when nothing matches the
						// column is set to null.
						DataView dbView = dataStore.getData(new StringBuilder(String.valueOf(tableName)).append(f).toString(), tmpSql, params);
						
						if (dbView.getRowCount() > 0) {
							aFieldData.put(tmpValue, dbView.getField(0, keyField));
							dbView.clearTableData();
						} else {
							aFieldData.put(tmpValue, null);
						}
					}
				}
			}
		}
		
		params.clear();
		
		if (memoryTableList == null) {
			listSize = 0;
		} else {
			listSize = memoryTableList.size();
		}
		
		// For each memory-table entry whose COLUMN is null, copies the primary key value last
		// recorded by the TableInfo the factory returns for MEMORY_TABLE, so the other table must
		// have been saved first.
		for (int f = 0; f < listSize; f++) {
			Map<String, String> fData = memoryTableList.get(f);
			String tmpTableName = fData.get("MEMORY_TABLE");
			TableInfoIntf tableInfoMemory = schemaFactory.getTableInfo(tmpTableName);
			
			if (tableInfoMemory != null) {
				Object keyCol = aFieldData.get(fData.get("COLUMN"));
				
				if (keyCol == null) {
					aFieldData.put(fData.get("COLUMN"), tableInfoMemory.getPrimaryKeyValue());
				}
			}
		}
		
		if (validationList == null) {
			listSize = 0;
		} else {
			listSize = validationList.size();
		}

		// Each validator named by CLASSNAME is built through ClassCache, initialised with its own
		// entry map and run against this row. The first invalid result throws its error message,
		// so the row is not saved. shutdown runs on both the pass and fail paths.
		for (int f = 0; f < listSize; f++) {
			Map<String, Object> fData = validationList.get(f);
			String className = (String) fData.get("CLASSNAME");
			
			if (className != null && !className.isEmpty()) {
				if (classCache == null) {
					classCache = new ClassCache();
				}

				ValidationIntf valObj = (ValidationIntf) classCache.generateObject(className);
		
				if (valObj != null) {
					valObj.init(fData);
					valObj.doValidation(this, aFieldData, anUserId, aScreenName);
					
					if (!valObj.isValid()) {
						String errMsg = valObj.getErrorMessage();
						valObj.shutdown();
						
						throw new Exception(errMsg);
					}
					
					valObj.shutdown();
				}
			}
		}
		
		//////////////// Encrypt password ///////////////
		try {
			// A non-empty PASSWORD is replaced by its encrypted form before any audit or save; a
			// non-String value fails the cast and is rethrown after its stack trace is printed.
			String tmpPass = (String) aFieldData.get("PASSWORD");
			
			if (tmpPass != null && !tmpPass.isEmpty()) {
				GenPasswordIntf genPass = Variables.getPasswordClass();
				aFieldData.put("PASSWORD", genPass.encyptPassword(tmpPass));
			}
		} catch (Exception ep) {
			ep.printStackTrace();
			throw ep;
		}
		//////////////////////////////////////////////////
		
		String crud = aSchemaData.getCrud();
		
		// Only "U" and "D", in any case, reach the existing-row lookup; any other value, including
		// null, goes straight to the save. A delete that already carries the primary key is marked
		// _DeleteRecord at once.
		if (crud != null && (crud.equalsIgnoreCase("U") || crud.equalsIgnoreCase("D"))) {
			if (crud.equalsIgnoreCase("D") && aFieldData.get(primaryKey) != null) {
				aFieldData.put("_DeleteRecord", "true");
			}
			boolean runLookup = true;
			String[] fields = null;
			List<Object> keyDataList = new ArrayList<>();
			// A crud field set on the request's config wins over the table's own crudFields.
			String crudField = aSchemaData.getCrudField();

			if (crudField == null) {
				crudField = crudFields;
			}
			
			if (crudField != null) {
				StringBuilder whereKeyBuf = new StringBuilder();
				fields = crudField.split(FIELD_SEP);
				
				// Each field must be a column of the table and have a value in the data, or the
				// lookup is skipped and the row is saved without an audit; "FIRMID;CODE" gives
				// "FIRMID = ? AND CODE = ?".
				for (int z = 0; z < fields.length; z++) {
					if (!isTableColumn(aPoolName, fields[z])) {
						runLookup = false;
						break;
					}
					
					if (z > 0) {
						whereKeyBuf.append(" AND ");
					}
					
					whereKeyBuf.append(fields[z]);
					whereKeyBuf.append(" = ?");
					
					Object crudValue = aFieldData.get(fields[z]);
	
					if (crudValue != null) {
						keyDataList.add(crudValue);
					} else {
						runLookup = false;
						break;
					}
				}
	
				if (runLookup) {
					String tmpSql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(whereKeyBuf).toString();
					DataView dbView = dataStore.getData(new StringBuilder(String.valueOf(tableName)).append("_LookupKey").toString(), tmpSql, keyDataList);
					
					// Only an exact single match counts. That row's primary key overwrites any key
					// in the data, so the save targets it and old values can be audited; zero or
					// several matches skip both.
					if (dbView.getRowCount() == 1) {
						primaryKeyValue = dbView.getField(0, primaryKey);
						aFieldData.put(primaryKey, primaryKeyValue);
						Map<String, Object> oldData = dbView.getDataMap(0);
						
						if (crud.equalsIgnoreCase("D")) {
							aFieldData.put("_DeleteRecord", "true");
							
							if (auditFlag) {
								auditRow(anUserId, "Delete", aScreenName, aFieldData, oldData);
							}
						} else {
							// Audit changes between old and current value...
							
							if (auditFlag) {
								auditRow(anUserId, "Update", aScreenName, aFieldData, oldData);
							}
						}

						dbView.clearTableData();
					}
				}
			}
		}

		// The primary key is read back from aFieldData after the save, so whatever SaveData leaves
		// there becomes primaryKeyValue for later audits and memory-table links.
		dataStore.SaveData(tableName, aFieldData, anUserId);
		setPrimaryKeyValue(aFieldData.get(primaryKey));

		// The set column is the primary key name plus "SET", e.g. ORDERID gives ORDERIDSET; when
		// the data lacks it, a second save sets it to the row's own key value.
		if (isVersioned()) {
			Object idSet = aFieldData.get(new StringBuilder(String.valueOf(primaryKey)).append("SET").toString());
			
			if (idSet == null) {
				Map<String, Object> idSetUpdate = new HashMap<>();
				idSetUpdate.put(primaryKey, getPrimaryKeyValue());
				idSetUpdate.put(new StringBuilder(String.valueOf(primaryKey)).append("SET").toString(), getPrimaryKeyValue());

				dataStore.SaveData(tableName, idSetUpdate, anUserId);
			}
		}
	}

	@Override
	@JsonIgnore
	public void auditRow(Long anUserId, String anAction, String aScreenName, Map<String, Object> aData,
			Map<String, Object> anOldData) throws Exception {
		// Any failure is rethrown with the table name prefixed to its message.
		try {
			if (aData != null) {
				Map<String, Object> auditData = new HashMap<>();

				// Only keys in the new data are examined; fields found only in the old row are
				// never audited.
				for (Iterator<String> it = aData.keySet().iterator(); it.hasNext();) {
					boolean auditField = false;
					String fieldName = it.next();
					Object newValue = aData.get(fieldName);
					Object oldValue = anOldData.get(fieldName);
					
					// No old record or value
					if (oldValue == null && !anOldData.containsKey(fieldName)) {
						oldValue = newValue;
					}

					// Skip fields excluded from auditing
					if (!fieldSkipAuditList.contains(fieldName)) {
						// A non-empty new value with a null old value is audited with old
						// "[NULL]". When both exist, their string forms are compared, with dates
						// as date-only strings and byte arrays as UTF-8. A null or empty new value
						// with a non-null old one is audited with new "[NULL]". An Integer 5 and a
						// String "5" compare equal, so they are not audited.
						if (newValue != null && !newValue.toString().isEmpty()) {
							if (oldValue == null) {
								auditField = true;
								oldValue = "[NULL]";
							} else {
								if (dateUtil == null) {
									dateUtil = new DateUtil();
								}
								
								String tmpOldValue = null;
								
								if (oldValue instanceof Date) {
									tmpOldValue = dateUtil.getDateOnlyString((Date) oldValue);
								} else if (oldValue instanceof byte[]) {
									tmpOldValue = new String((byte[]) oldValue, "UTF-8");
								} else {
									tmpOldValue = oldValue.toString();
								}
								
								String tmpNewValue = null;
								
								if (newValue instanceof Date) {
									tmpNewValue = dateUtil.getDateOnlyString((Date) newValue);
								} else if (newValue instanceof byte[]) {
									tmpNewValue = new String((byte[]) newValue, "UTF-8");
								} else {
									tmpNewValue = newValue.toString();
								}

								// Cutting before the comparison means a change past the 999th
								// character is not detected.
								if (tmpOldValue.length() >= AUDIT_CHAR_COUNT) {
									tmpOldValue = tmpOldValue.substring(0, AUDIT_CHAR_COUNT - 1);
								}

								if (tmpNewValue.length() >= AUDIT_CHAR_COUNT) {
									tmpNewValue = tmpNewValue.substring(0, AUDIT_CHAR_COUNT - 1);
								}

								if (!tmpOldValue.equals(tmpNewValue)) {
									auditField = true;
								}
							}
						} else if (oldValue != null) {
							auditField = true;
							newValue = "[NULL]";
						}
					}
					
					if (auditField) {
						// The parent key and parent table default to this row's own values on the
						// first audited field; they stay on the instance, so later calls reuse
						// them.
						if (primaryKeyParentValue == null) {
							primaryKeyParentValue = primaryKeyValue;
						}

						if (parentTableName == null) {
							parentTableName = tableName;
						}

						// FIRMID and COMPANYID come from the old row, not the new data.
						auditData.put("FIRMID", anOldData.get("FIRMID"));
						auditData.put("COMPANYID", anOldData.get("COMPANYID"));
						auditData.put("PRIMARYID", primaryKeyValue);
						auditData.put("PRIMARYID_PARENT", primaryKeyParentValue);
						auditData.put("TABLENAME", tableName);
						auditData.put("TABLENAME_PARENT", parentTableName);
						auditData.put("SCREENNAME", aScreenName);
						auditData.put("FIELDNAME", fieldName);
						// Stored values use toString, so a Date is kept in full form here even
						// though the comparison used the date-only string.
						String tmpOldValue = oldValue instanceof byte[] ? new String((byte[]) oldValue, "UTF-8") : oldValue.toString();
						auditData.put("VALUE_OLD", tmpOldValue.substring(0, Math.min(tmpOldValue.length(), AUDIT_CHAR_COUNT - 1)));
						String tmpNewValue = newValue instanceof byte[] ? new String((byte[]) newValue, "UTF-8") : newValue.toString();
						auditData.put("VALUE_NEW", tmpNewValue.substring(0, Math.min(tmpNewValue.length(), AUDIT_CHAR_COUNT - 1)));
						auditData.put("ACTION", anAction);
						dataStore.SaveAuditData(auditData, anUserId);
						// The map is cleared for reuse, and every changed field gets its own
						// SaveAuditData call.
						auditData.clear();
					}
				}
			}
		} catch (Exception e) {
			throw new Exception("Audit of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	@Override
	@JsonIgnore
	public DataView getDataView(String aPoolName, String aRefName, String aQuery, List<Object> aParams) throws Exception {
		if (dataStore == null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		
		return dataStore.getData(aRefName, aQuery, aParams);
	}
	
	@JsonIgnore
	public boolean loadTableInfo(String aPoolName, String aTableName) throws Exception {
		if (dataStore == null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		
		boolean found = false;
		tableName = aTableName;
		Object tableId = null;
		List<Object> params = new ArrayList<>();
		params.add(tableName);
		DataView view = dataStore.getData(TABLEINFO_REFNAME, TABLEINFO_SELECT, params);
		
		if (view.getRowCount() > 0) {
			found = true;
			tableId = view.getField(0, "TABLEID");
			tableName = view.getFieldStr(0, "TABLENAME");
			primaryKey = view.getFieldStr(0, "PRIMARYKEY");
			parentTableName = view.getFieldStr(0, "TABLENAME_PARENT");

			// Empty parent values become null, which is the null test auditRow uses to default the
			// parent table.
			if (parentTableName.isEmpty()) {
				parentTableName = null;
			}
			
			parentFieldName = view.getFieldStr(0, "AUDITFIELD_PARENT");

			if (parentFieldName.isEmpty()) {
				parentFieldName = null;
			}
			
			// These columns must hold non-null Booleans; a null throws NullPointerException on
			// unboxing.
			versionFlag = (Boolean) view.getField(0, "VERSIONFLAG");
			nonSqlFlag = (Boolean) view.getField(0, "NONSQLFLAG");
			auditFlag = (Boolean) view.getField(0, "AUDITFLAG");

			String tmpDup = view.getFieldStr(0, "DUPLICATEFIELDLIST");

			setDuplicateFields(tmpDup);
			params.clear();
			params.add(tableId);
			DataView view2 = dataStore.getData(TABLEINFODETAILSRefName, TABLEINFODETAILSSql, params);

			for (int i = 0; i < view2.getRowCount(); i++) {
				Map<String, String> data = view2.getDataMapStr(i);
				String entry = data.get("ENTRYTYPE");
				// OUTPUT_COLUMN is copied to COLUMN, the key saveData reads; saveTableInfo maps it
				// back on write.
				data.put("COLUMN", data.get("OUTPUT_COLUMN"));

				// ENTRYTYPE must match one of the three strings exactly, and other types are
				// skipped. Validation rows use getDataMap so that non-string values such as
				// ERRORFLAG keep their types.
				if (entry.equals(ENTRYTYPE_FOREIGNKEY)) {
					setForeignKeyMap(data);
				} else if (entry.equals(ENTRYTYPE_MEMORY)) {
					setMemoryTableMap(data);
				} else if (entry.equals(ENTRYTYPE_VALIDATION)) {
					Map<String, Object> dataV = view2.getDataMap(i);
					setValidationMap(dataV);
				}
			}
			
			view2.clearTableData();
		}

		view.clearTableData();
		
		return found;
	}

	@JsonIgnore
	public void saveTableInfo(String aPoolName, Long anUserId) throws Exception {
		if (dataStore == null) {
			dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(aPoolName);
		}
		
		SchemaFactory sf = SchemaFactory.getInstance();
		TableInfoIntf tableInfoTable = sf.getTableInfo("cs_setup_table");
		Object tableId = null;
		List<Object> params = new ArrayList<>();
		params.add(tableName);
		DataView view = dataStore.getData(TABLEINFO_REFNAME, TABLEINFO_SELECT, params);

		if (view.getRowCount() > 0) {
			tableId = view.getField(0, "TABLEID");
		}

		view.clearTableData();
		
		Map<String, Object> dbData = new HashMap<>();
		dbData.put("TABLENAME", tableName);
		dbData.put("TABLENAME_DISPLAY", tableName);
		dbData.put("PRIMARYKEY", primaryKey);
		dbData.put("TABLENAME_PARENT", parentTableName);
		dbData.put("AUDITFIELD_PARENT", parentFieldName);
		// ACTIVEFLAG is always saved as true.
		dbData.put("ACTIVEFLAG", new Boolean(true));
		dbData.put("VERSIONFLAG", new Boolean(versionFlag));
		dbData.put("NONSQLFLAG", new Boolean(nonSqlFlag));
		dbData.put("AUDITFLAG", new Boolean(auditFlag));

		if (tableId != null) {
			dbData.put("TABLEID", tableId);
			params.clear();
			params.add(tableId);
			dataStore.doSql(TABLEINFO_DELETE, params);
		}
		
		if (dupFieldList != null) {
			StringBuilder dups = new StringBuilder();
			
			for (int i = 0; i < dupFieldList.size(); i++) {
				if (i > 0) {
					dups.append(FIELD_SEP);
				}
			
				dups.append(dupFieldList.get(i));
			}
			
			dbData.put("DUPLICATEFIELDLIST", dups.toString());
		} else {
			dbData.put("DUPLICATEFIELDLIST", null);
		}
		
		dataStore.SaveData("cs_setup_table", dbData, anUserId);
		// The new table row's id is read back from dbData under the primary key name that the
		// factory's cs_setup_table info reports.
		Object id = dbData.get(tableInfoTable.getPrimaryKey());
		
		if (foreignKeyList != null) {
			for (int i = 0; i < foreignKeyList.size(); i++) {
				dbData.clear();
				Map<String, String> data = foreignKeyList.get(i);
				dbData.putAll(data);
				// The entry's COLUMN key is mapped back to OUTPUT_COLUMN; COLUMN itself also stays
				// in the map.
				dbData.put("OUTPUT_COLUMN", dbData.get("COLUMN"));
				dbData.put("ENTRYTYPE", ENTRYTYPE_FOREIGNKEY);
				dbData.put("TABLEID", id);
				dbData.put("ERRORFLAG", new Boolean(false));
				dataStore.SaveData("cs_setup_tableinfo", dbData, anUserId);
			}
		}
		
		if (memoryTableList != null) {
			for (int i = 0; i < memoryTableList.size(); i++) {
				dbData.clear();
				Map<String, String> data = memoryTableList.get(i);
				dbData.putAll(data);
				dbData.put("OUTPUT_COLUMN", dbData.get("COLUMN"));
				dbData.put("ENTRYTYPE", ENTRYTYPE_MEMORY);
				dbData.put("TABLEID", id);
				dbData.put("ERRORFLAG", new Boolean(false));
				dataStore.SaveData("cs_setup_tableinfo", dbData, anUserId);
			}
		}
		
		if (validationList != null) {
			for (int i = 0; i < validationList.size(); i++) {
				dbData.clear();
				Map<String, Object> data = validationList.get(i);
				dbData.putAll(data);
				dbData.put("OUTPUT_COLUMN", dbData.get("COLUMN"));
				dbData.put("ENTRYTYPE", ENTRYTYPE_VALIDATION);
				dbData.put("TABLEID", id);
				// Foreign-key and memory rows always save ERRORFLAG false, while validation rows
				// keep their own flag and default to true when it is missing.
				Boolean b = (Boolean) dbData.get("ERRORFLAG");
				
				if (b == null) {
					dbData.put("ERRORFLAG", new Boolean(true));
				}
				
				dataStore.SaveData("cs_setup_tableinfo", dbData, anUserId);
			}
		}
	}

	@Override
	@JsonIgnore
	public TableInfoIntf getTableInfo() {
		TableInfo ti = new TableInfo();
		ti.setTableName(tableName);
		ti.setPrimaryKey(primaryKey);
		ti.setParentTable(parentTableName);
		ti.setParentAuditField(parentFieldName);
		
		if (foreignKeyList != null) {
			ti.setForeignKey(new ArrayList<>(foreignKeyList));
		}
		
		if (memoryTableList != null) {
			ti.setMemoryTable(new ArrayList<>(memoryTableList));
		}
		
		if (dupFieldList != null) {
			ti.setDuplicateFieldList(new ArrayList<>(dupFieldList));
		}
		
		ti.setNonSql(nonSqlFlag);
		ti.setAudit(auditFlag);

		return ti;
	}

	@Override
	public List<String> getRequiredFields() throws Exception {
		List<String> reqFieldList = new ArrayList<>();
		DataView view = getFields(Variables.DS_MYSQL, tableName);
	    MetadataIntf meta = view.getMetadata();
	    Enumeration<TypeBaseIntf> enumType = meta.getDataFields();
	    
	    while (enumType.hasMoreElements()) {
    		TypeBaseIntf typeBase = enumType.nextElement();
    		TypeDB typeDB = (TypeDB) typeBase;
    		TypeIntf type = typeBase.getTypeIntf();
    		String fieldName = type.getFieldName();

    		if (!fieldName.equals(getPrimaryKey()) && !typeDB.isNullAllowed()) {
    			reqFieldList.add(fieldName);
    		}
	    }

	    view.clearTableData();
		
		return reqFieldList;
	}
	
	@JsonIgnore
	public int getDefError() {
		return DEF_ERROR_CODE;
	}

	// Matches case-insensitively against the cached column metadata; a null name returns false
	// without a query.
	private boolean isTableColumn(String aPoolName, String aFieldName) throws Exception {
		if (aFieldName == null) {
			return false;
		}
		
		DataView view = getFields(aPoolName, tableName);
		Enumeration<TypeBaseIntf> enumType = view.getMetadata().getDataFields();
		
		while (enumType.hasMoreElements()) {
			String fieldName = enumType.nextElement().getTypeIntf().getFieldName();
			
			if (aFieldName.equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		
		return false;
	}

}

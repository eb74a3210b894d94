package com.cs.software.engine.datastore.database;

import com.cs.software.api.DataStoreParamIntf;
import com.cs.software.engine.datastore.DBAccessIntf;
import com.cs.software.engine.datastore.DataStoreTableIntf;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.datastore.DatabaseQuery;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class to get, insert & update from database table, using Table Name for access
 * 1) supply Pool Name & Table Name to access database 
 * 2) call method doQuery or doInsert or doUpdate etc. to perform database operation
 *
 */
public class TableAccess implements DataStoreTableIntf {

	protected DBTableUtil dbTableUtil;	// database table access in one tier

    protected List<DataStoreParamIntf> fields;	// field definitions of the table
    protected List<DataStoreParamIntf> batchFields;	// fields bound to the last generated INSERT/UPDATE/DELETE statement
    protected Map<String, DataStoreParamIntf> fieldMap;  
    private Object identityValue; 
    private DataStoreParamIntf primaryKeyParam;

    private String tableName;
    private String viewName;

    private String poolName;
    private String viewSql;
    private String insertSql;
    private String updateSql;
    private String deleteSql;

    private String identityField;
    private boolean hasIdentityField;

    private static Logger cat = LoggerFactory.getLogger(TableAccess.class.getName());

    /**
     * constructor to use the Database Table detail from an instantiated DBTableUtil
     * @param aPoolName JDBC connection pool name that is used to establish database access 
     * @param aTableName database table name
     */
    public TableAccess(String aPoolName, String aTableName) {

    	this.poolName=aPoolName;
        tableName = aTableName;        
        hasIdentityField = false;
        identityField = null;
        // The view name starts equal to the table name. It is the reference name under which a
        // type 4 query stores its DataView, and setFieldFormat, getFieldStr and getXmlData look
        // the DataView up by this same name.
        viewName = new String(tableName);

        viewSql = null;
        insertSql = null;
        updateSql = null;
        deleteSql = null;
        identityValue = null;
        primaryKeyParam = null;

        // The order matters: fields must be loaded before fieldMap is built from them, and before
        // the identity and primary key scans, which read fields.
        dbTableUtil = new DBTableUtil();
        fields = dbTableUtil.getParameters(poolName, aTableName);
        fieldMap = dbTableUtil.getParametersMap(fields);
        setIdentityTag();
        setPrimaryField();
    }

    /**
     * to create a key-alias map for DB fields: every field found under a key is re-registered under its alias
     * @param aNewFieldMap a map of [DB field name, alias]
     */
    public void createFieldMap(Map<String,String> aNewFieldMap) {
        String key;
        DataStoreParamIntf p;
     
        Iterator<String> it = aNewFieldMap.keySet().iterator();
     
        for (;it.hasNext();) {
            key = it.next();
            p = fieldMap.get(key);
            if (p != null) {
                String newKey = aNewFieldMap.get(key);
                // The entry is moved, not copied. After this, looking up the original DB name
                // returns null, and setUse, setObject and setObjectList with that name throw
                // NullPointerException. Names not found are skipped. An alias equal to another
                // existing key replaces that key's entry.
                fieldMap.remove(key);   // create a newKey for DataStoreParamIntf and remove  the original one
                fieldMap.put(newKey, p); 
            }
        }
    }

    /**
     * @return the last Identity Value recorded, its type depends on the database, be aware  
     */
    public Object getIdentityValue() {
        return identityValue;
    }

    /**
     * @return the identity value as Long, or null if it is empty or not a String, Long or BigDecimal
     */
    public Long getIdentityLongValue() {

        if (identityValue instanceof String) {
            // A non-numeric string throws NumberFormatException. An empty string gives null.
            if (!identityValue.equals("") )   return new Long((String)identityValue);
        } else if (identityValue instanceof Long) {
            return (Long)identityValue;
        } else if (identityValue instanceof BigDecimal) {
            // The fraction is dropped, e.g. 12.9 gives 12. Values beyond the long range keep only
            // the low-order bits.
            return new Long( ((BigDecimal)identityValue).longValue() );
        }

        // Integer and Double are not handled here and give null. doInsertSql converts them to Long
        // before storing them, but setIdentityValue stores whatever it is given.
        return null;
    }
    
    public void setIdentityValue(Object aValue) {
    	identityValue=aValue;
    }

    public void resetIdentityValue() {
        identityValue = null;
    }

    private void setIdentityTag() {

    	if (fields == null) return;
        DataStoreParamIntf p;
        
        for (int i=0; i<fields.size(); i++) {
            p = fields.get(i);
            if (p.isIdentity()) {
                hasIdentityField = true;
                // The sequence name is derived from the identity column, e.g. column ID gives
                // "SEQ_ID". If several fields are flagged as identity, the last one scanned wins.
                identityField = new StringBuilder("SEQ_").append(p.getName()).toString();

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder("Found identity column = ").append(p.getName()).append(" and sequence = ").append(identityField).toString());
                }
            }
        }
    }

    private void setPrimaryField () {
        primaryKeyParam = null;

        if (fields == null) {
            return;
        }

        for (int i=0; i<fields.size(); i++) {
            // primaryKeyParam is used as the loop variable, so it holds a non-key field until a
            // match returns. That is why it is reset to null after the loop. Only the first
            // primary key field is kept.
            primaryKeyParam = fields.get(i);

            if (primaryKeyParam.isPrimaryKey()) {
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder("Found primary key column = ").append(primaryKeyParam.getName()).toString());
                }

                return;
            }
        }
        primaryKeyParam = null;
    }

    /**
     * @return the "primary" field name according to database table or view definition, or null if there is none
     */
    public String getPrimaryKeyFieldName() {
    	if (primaryKeyParam == null) return null;
        return primaryKeyParam.getName();
    }

    /**
     * to set the "identity" field.<br>
     * this methods will also flag out this database field
     * @param aDBField database field name   
     * @param aSequence string expressing a special value identifier to the database operation
     */ 
    public void setIdentityField(String aDBField, String aSequence) {
        DataStoreParamIntf p = fieldMap.get(aDBField);
        if (p != null) {
            p.setIdentity(true);
            hasIdentityField = true;
        }
        // The sequence is recorded even when aDBField is not in fieldMap. In that case
        // hasIdentityField is left unchanged, so a later insert only retrieves an identity if it
        // was already flagged.
        identityField = aSequence;
    }
    
    /** 
     * @param aFlag to set up whether all database fields will participate coming-on database operations, SELECT, INSERT, UPDATE and etc.
     */ 
    public void setFieldsUse(boolean aFlag) {

        DataStoreParamIntf d;
        // Requires fields to be non-null. It is null after cleanUp, and also when the constructor
        // got no parameters.
        Iterator<DataStoreParamIntf> it = fields.iterator();
     
        while (it.hasNext()) {
            d = it.next();
            d.setUse(aFlag);
        }
    }

    /**
     * @return the Pool Name configured for Data Access of current Tier
     */
    public String getPoolName() {
		return poolName;
	}
    
    /**
     * @return the Table Name configured for Data Access of current Tier
     */
    public String getTableName() {
		return tableName;
	}
    
    /**
     * @return the View Name configured for Data Access of current Tier
     */
    public String getViewName() {
		return viewName;
	}
    
    /**
     * @return HashMap with [key,value] as [DB field name, DataStoreParamIntf] of which DataStoreParamIntf is the framework access object.  
     */
    public Map<String, DataStoreParamIntf> getParameterMap() {
		return fieldMap;
	}
    
    /**
     * @return ArrayList of DataStoreParamIntf, which is the framework access object.  
     */
    public List<DataStoreParamIntf> getParameterList() {
		return fields;
	}

    /**
     * @param aFieldName database field name
     * @param aFlag  to set up whether a database field will participate coming-on database operations, SELECT, INSERT, UPDATE and etc
     */
    public void setUse(String aFieldName, boolean aFlag) {
        // Throws NullPointerException when aFieldName is not a key in fieldMap. The same applies
        // to setObject and setObjectList below.
        fieldMap.get(aFieldName).setUse(aFlag);
    }

    /**
     * @param aFieldName database field name
     * @return DataStoreParamIntf, which is the framework access object.  
     */
    public DataStoreParamIntf getDBParam(String aFieldName) {
        return fieldMap.get(aFieldName);
    }

    /**
     * @param aFieldName database field name
     * @param aData the object to be tied with the field.  
     */
    public void setObject(String aFieldName, Object aData) {
        fieldMap.get(aFieldName).setObject(aData);
    }

    /**
     * @param aFieldName database field name
     * @param aData the string value to be tied with the field.   
     */
    public void setObject(String aFieldName, String aData) {
        fieldMap.get(aFieldName).setObject(aData);
    }

    /**
     * @param aFieldName database field name
     * @param aData the object list to be tied with the field.  
     */
    public void setObjectList(String aFieldName, Object aData) {
        fieldMap.get(aFieldName).setObjectList(aData);
    }

    /**
     * @param aFieldName database field name
     * @param aData the string value of the object list to be tied with the field.  
     */
    public void setObjectList(String aFieldName, String aData) {
        fieldMap.get(aFieldName).setObjectList(aData);
    }

    /**
     * specific part of SQL for SELECT
     * @return the SQL string generated by its DB tables structure description to SELECT from this view Table/View
     */
    public String getViewSql() {
        if (viewSql == null) {
            // Built once and reused. Later changes to the use flags or field list do not change
            // the cached SELECT.
            viewSql = dbTableUtil.getTableSelectStr(tableName, fields);
        }
        return viewSql;
    }

    /**
     * specific part of SQL for INSERT
     * @return the SQL string generated by its DB tables structure description to INSERT into this Table
     */
    public String getInsertSql(boolean aByUseTag) {
        // batchFields is shared by all generated statements. Each generator clears and refills it
        // with the fields bound by its own statement, and doSql binds whatever the last generator
        // left. A statement must therefore be run before another one is generated.
        if (batchFields != null) {
            batchFields.clear();
        } else {
            batchFields = new ArrayList<DataStoreParamIntf>();
        }

        if (aByUseTag) {
            // The selective statement is built from the current use flags and is not cached in
            // insertSql.
            return dbTableUtil.getTableInsertSelectiveStr(tableName, fields, batchFields);
        } else {
            insertSql = dbTableUtil.getTableInsertStr(tableName, fields, batchFields);
            return insertSql;
        }
    }

    /**
     * specific part of SQL for UPDATE
     * @return the SQL string generated by its DB tables structure description to UPDATE this Table
     */
    public String getUpdateSql(boolean aByUseTag, boolean sqlServer) {
        if (batchFields != null) {
            batchFields.clear();
        } else {
            batchFields = new ArrayList<DataStoreParamIntf>();
        }

        if (aByUseTag) {
            return dbTableUtil.getTableUpdateSelectiveStr(tableName, fields, batchFields, sqlServer);
        } else {
            updateSql = dbTableUtil.getTableUpdateStr(tableName, fields, batchFields, sqlServer);
            return updateSql;
        }
    }

    /**
     * specific part of SQL for DELETE
     * @return the SQL string generated by its DB tables structure description to DELETE from this Table
     */
    public String getDeleteSql() {
        if (batchFields != null) {
            batchFields.clear();
        } else {
            batchFields = new ArrayList<DataStoreParamIntf>();
        }
        deleteSql = dbTableUtil.getTableDeleteStr(tableName, fields, batchFields);
        return deleteSql;
    }

    /**
     * @param aRefName a unique identifier to be bound to the afterwards query, preventing overlap with other queries
     * @param aSqlStr SQL string for the SELECT
     * @param aDatabaseAdapter database access adapter
     * @exception Exception
     */
    public void doQuery(String aRefName, String aSqlStr, DatabaseQuery aDatabaseAdapter) throws Exception {
        if (cat.isDebugEnabled())
            cat.debug(new StringBuilder("doQuery: refName='").append(aRefName).append("' sql='").append(aSqlStr)
            																	 .append("' db=").append(aDatabaseAdapter)
            																	 .append(" fields = ").append(fields.toString()).toString());
        aDatabaseAdapter.doQuery(aRefName, aSqlStr, fields);
    }

    /**
     * @param aDatabaseAdapter database access adapter
     * @exception Exception
     */
    public int doInsertSql(DatabaseQuery aDatabaseAdapter) throws Exception {
    	return doSql(aDatabaseAdapter, getInsertSql(false));
    }

    /**
     * @param aDatabaseAdapter database access adapter
     * @param aTransaction with-in-one-transaction boolean flag
     * @exception Exception
     */
    public int doInsertSql(DatabaseQuery aDatabaseAdapter, boolean aTransaction) throws Exception {
        return doInsertSql(aDatabaseAdapter, aTransaction, false);
    }

    /**
     * Insert and retrieve the auto assigned identity value if available.
     * @param aDatabaseAdapter database access adapter 
     */
    public int doInsertSql(DatabaseQuery aDatabaseAdapter, boolean aTransaction, boolean aByUseTag) throws Exception {
        boolean update = false;
        int rowCount = 0;

        boolean debugEnabled = cat.isDebugEnabled();
        // Cleared first, so a failed or identity-less insert never reports the identity of an
        // earlier row. Only the transactional path below looks the identity up; the
        // non-transactional return leaves it null.
        identityValue = null;

        if (aTransaction == false) {
            return doSql(aDatabaseAdapter, getInsertSql(aByUseTag));
        }
        else {
            try {
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                    										   .append(" doInsertSql: start").toString());
                }

                String tmp = getInsertSql(aByUseTag);
                if (debugEnabled) {
                    cat.debug(new StringBuilder("doInsertSql: sql = ").append(tmp).toString());
                }

                rowCount = doSql(aDatabaseAdapter, tmp);

                update = true;

                if (debugEnabled) {
                	StringBuilder buf = new StringBuilder();
                    buf.append("doInsertSql: ");
                    buf.append(tableName);
                    buf.append(": IdentityValue: ");
                    buf.append(hasIdentityField);
                    buf.append(" ");
                    buf.append(identityField);
                    buf.append(" ");
                    buf.append(identityValue);
                    cat.debug(buf.toString());
                }
                
                // With no identity column, identityValue stays null.
                if (!hasIdentityField)
                	return rowCount;

                int tmpIdentity = aDatabaseAdapter.getAutoKey();
                // A driver-supplied key greater than zero is taken as-is. Zero or below means none
                // was returned, so the database is queried instead.
                if (tmpIdentity <= 0) {
                    // no auto key from the driver, so ask the database for the last identity
                    String tmpSql = null;
                    DBAccessIntf db = aDatabaseAdapter.getDBAccess();
                    String dbName = db.getVendorName();

                    // Oracle needs the sequence name, by default "SEQ_" plus the identity column
                    // name. Other vendors use a statement without a sequence. The vendor name
                    // match here ignores case.
                    if (dbName.equalsIgnoreCase("Oracle")) {
                        if (identityField != null) {
                            tmpSql = db.getIdentityStr(identityField);
                        }
                    } else {
                        tmpSql = db.getIdentityStr();
                    }

                    // The reference name used to run the query must be the same one used to fetch
                    // its DataView. The value is read from the first row and first column.
                    aDatabaseAdapter.doQuery(new StringBuilder("Identity").append(dbName).toString(), tmpSql);
                    DataView dataView = aDatabaseAdapter.getDataView(new StringBuilder("Identity").append(dbName).toString());
                    if (dataView != null) {
                        identityValue = dataView.getField(0,0);
                        if (identityValue != null) {
                            // Integer and Double results are turned into Long so that
                            // getIdentityLongValue can read them. A Double is truncated, e.g. 42.0
                            // gives 42.
                            if (identityValue instanceof Integer) {
                                identityValue = new Long(((Integer)identityValue).intValue());
                            }
                            else if (identityValue instanceof Double) {
                                identityValue = new Long(((Double)identityValue).longValue());
                            }
                        }
                    }

                    if (debugEnabled) {
                        cat.debug(new StringBuilder("doInsertSql: identity of just inserted row: ").append(identityValue)
                        																			        		   .append(" - ")
                        																			        		   .append(identityValue == null ? "null" : identityValue.getClass().getName()).toString());
                    }
                }
                else {
                	// The int auto key is widened to Long, the same type the fallback produces.
                	identityValue = new Long(tmpIdentity);
                }

                return rowCount;
            }
            finally {
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                                                                           .append(" doInsertSql: committed").toString());                               }

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder("doInsertSql: committed: ").append(update).toString());                              }
            }
        }
    }

    /**
     * KEY API for UPDATE from DB access object by SQL string defined by Db table/view description  
     * @param aDatabaseAdapter database access adapter 
     */
    public int doUpdateSql(DatabaseQuery aDatabaseAdapter) throws Exception {
    	
    	String vendorName = aDatabaseAdapter.getDBAccess().getVendorName();
		boolean sqlServer = false; 
		// The vendor name must be exactly "SQLServer" (case-sensitive) to get the SQL Server form
		// of the UPDATE.
		if (vendorName.equals("SQLServer"))
			sqlServer = true;
		return doSql(aDatabaseAdapter, getUpdateSql(false, sqlServer));
    }

    /**
     * KEY API for UPDATE from DB access object by SQL string defined by Db table/view description  
     * @param aDatabaseAdapter database access adapter 
     * @param aTransaction boolean value, set by caller to ensure the operation is routed in a DB transaction
     * @exception Exception
     */
    public int doUpdateSql(DatabaseQuery aDatabaseAdapter, boolean aTransaction) throws Exception {
        return doUpdateSql(aDatabaseAdapter, aTransaction, false);
    }

    /**
     * KEY API for UPDATE from DB access object by SQL string defined by Db table/view description  
     * @param aDatabaseAdapter database access adapter 
     * @param aTransaction boolean value, set by caller to ensure the operation is routed in a DB transaction
     * @exception Exception
     */
    public int doUpdateSql(DatabaseQuery aDatabaseAdapter, boolean aTransaction, boolean aByUseTag) throws Exception {
        String vendorName = aDatabaseAdapter.getDBAccess().getVendorName();
		boolean sqlServer = false; 
		if (vendorName.equals("SQLServer"))
			sqlServer = true;

    	// Both branches generate and run the same statement; the transactional branch only adds
    	// logging around it.
    	if (aTransaction == false) {
            return doSql(aDatabaseAdapter, getUpdateSql(aByUseTag, sqlServer));
        }
        else {
            boolean update = false;
            try {
                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                                  						   .append(" doUpdateSql: start").toString());
                }
                String tmpSql = getUpdateSql(aByUseTag, sqlServer);
                int rowCount = doSql(aDatabaseAdapter, tmpSql);

                if (cat.isDebugEnabled()) {
                    cat.debug(new StringBuilder().append(this).append(" ").append(aDatabaseAdapter).append(" ").append(rowCount)
                                                 .append(" UpdateSQL: ").append(tmpSql).toString());
                }
                update = true;
                return rowCount;
            }
            finally {
                if (cat.isDebugEnabled())
                    cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                    													   .append(" doUpdateSql: commit").toString());
            }
        }
    }

    /**
     * to run the SQL string with the fields bound by the last generated statement 
     * @param aDatabaseAdapter database access adapter 
     * @param aSql String
     * @return int value that is the row number impacted by the SQL operation
     * @exception Exception
     */
    public int doSql(DatabaseQuery aDatabaseAdapter, String aSql) throws Exception {
    	try {
	        // The fields come from the last get*Sql call, not from aSql. Passing SQL built
	        // elsewhere binds whatever fields that call left.
	        return aDatabaseAdapter.doSQL(aSql, batchFields);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		// The exception is rethrown unchanged, so callers see the original cause.
    		throw e;
    	}
    }

    /**
     * @param aDatabaseAdapter database access adapter
     * @param aParameters the map of [field name, value]
     * @exception Exception
     */
    public void applyTableData(DatabaseQuery aDatabaseAdapter, int aType, Map<String, Object> aParameters) throws Exception {
        // Defaults to the transactional path and to SQL built from use flags.
        applyTableData(aDatabaseAdapter, aType, aParameters, true, true);
    }

    /**
     * @param aDatabaseAdapter database access adapter  
     * @param aParameters the map of [field name, value]
     * @param aTransaction boolean value, set by caller to tell if the operation is routed in a DB transaction
     * @param aByUseTag boolean value, set by caller to tell if the SQL is built per use tag
     * @exception Exception
     */
    public void applyTableData(DatabaseQuery aDatabaseAdapter, int aType, Map<String, Object> aParameters, boolean aTransaction, boolean aByUseTag) throws Exception {
        DataStoreParamIntf param;

    	if (cat.isDebugEnabled()) {
        	StringBuilder buf = new StringBuilder();
        	buf.append(new StringBuilder("aType = ").append(aType).toString());
        	buf.append(new StringBuilder(", aTransaction = ").append(aTransaction).toString());
        	buf.append(new StringBuilder(", aByUseTag = ").append(aByUseTag).toString());
        	cat.debug(new StringBuilder("applyTableData: ").append(buf.toString()).toString());
        	cat.debug(new StringBuilder("applyTableData: aParameters = ").append(aParameters).toString());
    	}
    	try {
	        // Every use flag is cleared before the new values are applied, so flags left by an
	        // earlier call cannot leak into this statement's selective SQL.
	        setFieldsUse(false);			// <<<<--- to reset all use mark to false
	        Iterator<String> it = aParameters.keySet().iterator();
	        for (;it.hasNext();) {
	            String key = it.next();
	            param = fieldMap.get(key);
	            // Keys that are not table fields, or that were renamed by createFieldMap, are
	            // ignored without error.
	            if (param != null) {
	                Object obj = aParameters.get(key);
	                // String values go through the field's handler. Any other object, including
	                // null, is set directly.
	                if (obj instanceof String) {
	                    param.setObjectWithHandler((String)obj);
	                }
	                else {
	                	param.setObject(obj);
	                }
	            }
	        }
	        // The values must be set before this call, because the SQL and its bound fields are
	        // generated from them inside doDatabase.
	        doDatabase(aDatabaseAdapter, aType, aTransaction, aByUseTag);
        }
    	catch(Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    }


    /**
     * to customize display Format, actually refer to a DataField (DataView.getField) object then set the DataField formatter to Format instance aFormat
     * @param aDatabaseAdapter database access adapter  
     * @param aFieldName DB field name
     * @param aFormat java formatter to be used on current field
     */
    public void setFieldFormat(DatabaseQuery aDatabaseAdapter, String aFieldName, Format aFormat) {
        // A query under viewName must have run first. Otherwise there is no DataView to format.
        DataView dataView = aDatabaseAdapter.getDataView(viewName);
        dataView.setFieldFormat(aFieldName, aFormat);
    }


    /**
     * to customize display Format, actually refer to a DataField (DataView.getField) object then set the DataField formatter to Format instance aFormat
     * @param aDatabaseAdapter database access adapter  
     * @param aCol column index from 0 to N as [aCol] in metadata of a DataView object 
     * @param aFormat java formatter to be used on current field
     */
    public void setFieldFormat(DatabaseQuery aDatabaseAdapter, int aCol, Format aFormat) {
        DataView dataView = aDatabaseAdapter.getDataView(viewName);
        dataView.setFieldFormat(aCol, aFormat);
    }


    /**
     * when DatabaseQuery has a correlated DataView
     * @param aDatabaseAdapter database access adapter 
     * @param aColName column name in the DataView
     * @return the field string of the first row, or null if there are no rows
     */
    public String getFieldStr(DatabaseQuery aDatabaseAdapter, String aColName) {
    	DataView dataView = aDatabaseAdapter.getDataView(viewName);
        // Requires a prior query under viewName. The first row only is read.
        if (dataView.getRowCount() > 0) {
        	return dataView.getFieldStr(0, aColName);
        }
        return null;
    }

    /**
     * to output <tag>data(DataField)</tag> for XML data as a string
     * @param aDatabaseAdapter database access adapter 
     * @param aTag correlated xml element name
     * @return xml data of the view
     */
    public String getXmlData(DatabaseQuery aDatabaseAdapter, String aTag) {
        return aDatabaseAdapter.getXmlData(viewName, aTag);
    }

    private void doDatabase(DatabaseQuery aDatabaseAdapter, int aType, boolean aTransaction, boolean aByUseTag) throws Exception {
    	
    	try {
	        if (aDatabaseAdapter == null)
	            throw new Exception("DatabaseAdapter is null");
	
	        // 1 = insert, 2 = update, 3 = delete, 4 = query
	        switch (aType) {
	            case 1 :
	                doInsertSql(aDatabaseAdapter, aTransaction, aByUseTag);
	                break;
	            case 2 :
	                doUpdateSql(aDatabaseAdapter, aTransaction, aByUseTag);
	                break;
	            case 3 :
	                // The delete statement ignores aTransaction and aByUseTag.
	                doSql(aDatabaseAdapter, getDeleteSql());
	                break;
	            case 4 :
	               // The result is stored under viewName, which the format and field readers below
	               // use.
	               doQuery(viewName, getViewSql(), aDatabaseAdapter);
	                break;
	            // Any other type does nothing and raises no error.
	            default : break;
	        }
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		cat.warn(new StringBuilder("Error updating table (").append(tableName).append("): ").append(e).toString());
    		throw e;
    	}
    }

    /**
     * special batch application to operate on Database by DML operations
     * @param aDatabaseAdapter corresponding database adapter
     * @param aType INSERT(1), UPDATE(2) or DELETE(3) 
     * @param aDataList LIST of MAP records 
     * @return RV
     * @throws Exception
     */
    public int[] doBatch(DatabaseQuery aDatabaseAdapter, int aType, List<Map<String, Object>> aDataList) throws Exception {
    	
        boolean update = false;
        int[] RV = null;

        boolean debugEnabled = cat.isDebugEnabled();
        // Batches never retrieve identity values, so this stays null afterwards.
        identityValue = null;
        try {
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                										   .append(" doInsertSql: start").toString());
            }

	        // The transaction is opened before the SQL is generated, so that the commit in finally
	        // always has a transaction to end.
	        aDatabaseAdapter.doTransaction();
	        String tmp = null;
	        
            switch (aType) {
	            case 1 :
	            	tmp = getInsertSql(false);
	                if (debugEnabled) {
	                    cat.debug(new StringBuilder("doInsertSql: sql = ").append(tmp).toString());
	                }
	                break;
	            case 2 :
	            	String vendorName = aDatabaseAdapter.getDBAccess().getVendorName();
		    		boolean sqlServer = false; 
		    		if (vendorName.equals("SQLServer"))
		    			sqlServer = true;
	                // The vendor check is the same one doUpdateSql uses, so batch updates get the
	                // same SQL Server form.
	                tmp = getUpdateSql(false, sqlServer);
	                if (debugEnabled) {
	                    cat.debug(new StringBuilder("doUpdateSql: sql = ").append(tmp).toString());
	                }
	                break;
	            case 3 :
	            	tmp = getDeleteSql();
	                break;
	            default : break;
	        }

            RV = null;
            if (tmp != null)
            	RV = aDatabaseAdapter.doBatchSQL(tmp, batchFields, aDataList);
            
            // Set only after the batch returns. Any exception before this point makes the finally
            // block pass false to doCommit.
            update = true;
	        return RV;
    	}
    	finally {
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuilder().append(aDatabaseAdapter).append(" ").append(this).append(" ").append(tableName)
                										   .append(" doInsertSql: committed").toString());
            }
       		aDatabaseAdapter.doCommit(update);

            if (cat.isDebugEnabled()) {
                cat.debug("doInsertSql: committed");
            }
     	}
    }

    /**
     * to completely release current TableAccess and its member objects or containers.  
     */
    public void cleanUp() {

    	// After cleanUp, fields and fieldMap are null, and every method that reads them throws.
    	// The object cannot be reused.
    	if (dbTableUtil != null) {
    		dbTableUtil.cleanUp();
    		dbTableUtil = null;
    	}

    	if (fields != null) {
	        fields.clear();
	        fields = null;
    	}

    	if (batchFields != null) {
	        batchFields.clear();
	        batchFields = null;
    	}

    	if (fieldMap != null) {
	        fieldMap.clear();
	        fieldMap = null;
    	}

        identityValue = null;
        primaryKeyParam = null;

        tableName = null;
        viewName = null;

        poolName = null;
        viewSql = null;
        insertSql = null;
        updateSql = null;
        deleteSql = null;

        identityField = null;
    }
}

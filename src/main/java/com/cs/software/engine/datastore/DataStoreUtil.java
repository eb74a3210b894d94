package com.cs.software.engine.datastore;

import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.database.DataSource;
import com.cs.software.engine.datastore.database.DataSourceMgr;
import com.cs.software.engine.datastore.database.MySql;
import com.cs.software.engine.datastore.database.TableAccess;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and saves application data through a data source pool: queries give data views, and a map of
 * column values is inserted, updated or deleted by the table's primary key.
 */
public class DataStoreUtil {
	private static Logger cat = LoggerFactory.getLogger(DataStoreUtil.class.getName());

	private static final int DEF_ERROR_CODE = -9119;

	/** Set in the data of SaveData to delete the row. */
	public static final String DELETE_RECORD = "_DeleteRecord";

	private static final String AUDIT_TABLE = "cs_audit";

	private String poolName = Variables.DS_MYSQL;

	public DataStoreUtil() {
	}

	public void setDataStorePoolName(String aPoolName) {
		poolName = aPoolName;
	}

	/**
	 * Opens the connection pool of the database described by the map and registers it as the pool Variables.DS_MYSQL.
	 * Keys: DATABASE_CLASSNAME (default MySql), HOST, PORT, DATABASE, LOGIN, PASSWORD, MINPOOL, MAXPOOL.
	 *
	 * @param aDatabaseMap the database settings of the schema configuration
	 * @throws Exception if the pool cannot be opened
	 */
	public void connectToDB(Map<String, String> aDatabaseMap) throws Exception {
		if (aDatabaseMap == null)
			throw new Exception("No databaseMap in the configuration");
		String dbClass = aDatabaseMap.getOrDefault("DATABASE_CLASSNAME", MySql.class.getName());
		DataSource dataSource = new DataSource(Variables.DS_MYSQL);
		dataSource.setDataSource(dbClass, aDatabaseMap.get("DATABASE"), aDatabaseMap.getOrDefault("HOST", "127.0.0.1"),
				aDatabaseMap.getOrDefault("PORT", "3306"));
		if (dataSource.createConnectionPool(Variables.DS_MYSQL, aDatabaseMap.getOrDefault("LOGIN", ""), aDatabaseMap.getOrDefault("PASSWORD", ""),
				Integer.parseInt(aDatabaseMap.getOrDefault("MINPOOL", "1")), Integer.parseInt(aDatabaseMap.getOrDefault("MAXPOOL", "10")), false) != 0)
			throw new Exception("Cannot connect to the database: " + dataSource);
		DataSourceMgr.getInstance().setDataSource(Variables.DS_MYSQL, dataSource);
		poolName = Variables.DS_MYSQL;
	}

	/**
	 * Runs a query.
	 *
	 * @param aRefName reference name of the query
	 * @param aSql the query, with ? for each parameter
	 * @param aParams the parameter values, may be null
	 * @return DataView the rows
	 * @throws Exception
	 */
	public DataView getData(String aRefName, String aSql, List<Object> aParams) throws Exception {
		DatabaseQuery query = new DatabaseQuery(poolName);
		query.doQuery(aRefName, aSql, aParams, false);
		return query.getDataView(aRefName);
	}

	/**
	 * Saves a row: deleted when _DeleteRecord is set, inserted when the primary key is empty (the generated
	 * key is put back into the map), else updated. Only the map's keys that are columns are saved; CREATEDBY and
	 * CREATEDDATE are set on insert, CHANGEDBY and CHANGEDDATE on every save, where the table has them.
	 *
	 * @param aTableName the table
	 * @param aData the column values
	 * @param anUserId the user saving the row
	 * @throws Exception
	 */
	public void SaveData(String aTableName, Map<String, Object> aData, Long anUserId) throws Exception {
		TableAccess table = new TableAccess(poolName, aTableName);
		String key = table.getPrimaryKeyFieldName();
		if (key == null)
			throw new Exception("Table not found or without primary key: " + aTableName);
		Object keyValue = aData.get(key);
		boolean newRow = keyValue == null || keyValue.toString().isEmpty();
		DatabaseQuery query = new DatabaseQuery(poolName);
		Object delete = aData.get(DELETE_RECORD);
		if (delete != null && Boolean.parseBoolean(delete.toString())) {
			Map<String, Object> keyData = new HashMap<String, Object>();
			keyData.put(key, keyValue);
			table.applyTableData(query, 3, keyData);
			return;
		}
		Map<String, Object> row = new HashMap<String, Object>(aData);
		Date now = new Date();
		if (newRow) {
			row.remove(key);
			row.putIfAbsent("CREATEDBY", anUserId);
			row.putIfAbsent("CREATEDDATE", now);
		}
		row.put("CHANGEDBY", anUserId);
		row.put("CHANGEDDATE", now);
		table.applyTableData(query, newRow ? 1 : 2, row);
		if (newRow)
			aData.put(key, table.getIdentityLongValue());
		cat.debug(new StringBuilder(newRow ? "Inserted " : "Updated ").append(aTableName).append(" ").append(aData.get(key)).toString());
	}

	/**
	 * Saves an audit row (old and new value of a changed field) in cs_audit.
	 */
	public void SaveAuditData(Map<String, Object> anAuditData, Long anUserId) throws Exception {
		Map<String, Object> audit = new HashMap<String, Object>(anAuditData);
		audit.put("AUDITDATE", new Date());
		audit.put("USERID", anUserId);
		SaveData(AUDIT_TABLE, audit, anUserId);
	}

	/**
	 * Runs an insert, update or delete statement.
	 *
	 * @return int the number of rows changed
	 */
	public int doSql(String aSql, List<Object> aParams) throws Exception {
		return new DatabaseQuery(poolName).doUpdate(aSql, aParams);
	}

	/**
	 * Releases the data store; the pool stays open for the other users of the JVM.
	 */
	public void shutdown() {
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

package com.cs.software.engine.datastore.database;

import com.cs.software.api.DataStoreParamIntf;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the columns of a table from the JDBC metadata and builds the SQL statements of the table.
 * The columns of a table are read once per pool; each caller gets its own parameters.
 */
public class DBTableUtil {
	private static Logger cat = LoggerFactory.getLogger(DBTableUtil.class.getName());

	private static final int DEF_ERROR_CODE = -9119;

	private static final Map<String, List<DBParam>> tableColumns = new ConcurrentHashMap<String, List<DBParam>>();

	public DBTableUtil() {
	}

	/**
	 * Returns the columns of a table as parameters: name, SQL type, primary key and auto-increment identity.
	 *
	 * @param aPoolName the data source pool
	 * @param aTableName the table
	 * @return List the parameters, empty when the table cannot be read
	 */
	public List<DataStoreParamIntf> getParameters(String aPoolName, String aTableName) {
		String key = new StringBuilder(String.valueOf(aPoolName)).append(".").append(aTableName).toString();
		List<DBParam> columns = tableColumns.get(key);
		if (columns == null) {
			columns = readColumns(aPoolName, aTableName);
			if (!columns.isEmpty())
				tableColumns.put(key, columns);
		}
		List<DataStoreParamIntf> params = new ArrayList<DataStoreParamIntf>();
		for (DBParam column : columns)
			params.add(column.cloneDBParam());
		return params;
	}

	public Map<String, DataStoreParamIntf> getParametersMap(List<DataStoreParamIntf> aParams) {
		Map<String, DataStoreParamIntf> map = new LinkedHashMap<String, DataStoreParamIntf>();
		for (DataStoreParamIntf param : aParams)
			map.put(param.getName(), param);
		return map;
	}

	public String getTableSelectStr(String aTableName, List<DataStoreParamIntf> aFields) {
		StringBuilder buf = new StringBuilder("SELECT ");
		for (int i = 0; i < aFields.size(); i++)
			buf.append(i > 0 ? ", " : "").append(aFields.get(i).getName());
		return buf.append(" FROM ").append(aTableName).toString();
	}

	/**
	 * INSERT of every column but the identity; the columns are added to aBatchFields in parameter order.
	 */
	public String getTableInsertStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields) {
		return getInsertStr(aTableName, aFields, aBatchFields, false);
	}

	/**
	 * INSERT of the columns in use.
	 */
	public String getTableInsertSelectiveStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields) {
		return getInsertStr(aTableName, aFields, aBatchFields, true);
	}

	/**
	 * UPDATE of every column but the primary key, by the primary key.
	 */
	public String getTableUpdateStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields, boolean aSqlServer) {
		return getUpdateStr(aTableName, aFields, aBatchFields, false);
	}

	/**
	 * UPDATE of the columns in use but the primary key, by the primary key.
	 */
	public String getTableUpdateSelectiveStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields, boolean aSqlServer) {
		return getUpdateStr(aTableName, aFields, aBatchFields, true);
	}

	/**
	 * DELETE by the primary key.
	 */
	public String getTableDeleteStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields) {
		StringBuilder buf = new StringBuilder("DELETE FROM ").append(aTableName);
		appendKeyWhere(buf, aFields, aBatchFields);
		return buf.toString();
	}

	public void cleanUp() {
	}

	private String getInsertStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields, boolean aByUse) {
		StringBuilder cols = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (DataStoreParamIntf field : aFields) {
			if (field.isIdentity() || (aByUse && !field.isUse()))
				continue;
			cols.append(cols.length() > 0 ? ", " : "").append(field.getName());
			values.append(values.length() > 0 ? ", ?" : "?");
			aBatchFields.add(field);
		}
		if (cols.length() == 0)
			return new StringBuilder("INSERT INTO ").append(aTableName).append(" () VALUES ()").toString();
		return new StringBuilder("INSERT INTO ").append(aTableName).append(" (").append(cols).append(") VALUES (").append(values).append(")").toString();
	}

	private String getUpdateStr(String aTableName, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields, boolean aByUse) {
		StringBuilder buf = new StringBuilder("UPDATE ").append(aTableName).append(" SET ");
		boolean first = true;
		for (DataStoreParamIntf field : aFields) {
			if (field.isPrimaryKey() || (aByUse && !field.isUse()))
				continue;
			buf.append(first ? "" : ", ").append(field.getName()).append(" = ?");
			aBatchFields.add(field);
			first = false;
		}
		appendKeyWhere(buf, aFields, aBatchFields);
		return buf.toString();
	}

	private void appendKeyWhere(StringBuilder aBuf, List<DataStoreParamIntf> aFields, List<DataStoreParamIntf> aBatchFields) {
		boolean first = true;
		for (DataStoreParamIntf field : aFields) {
			if (!field.isPrimaryKey())
				continue;
			aBuf.append(first ? " WHERE " : " AND ").append(field.getName()).append(" = ?");
			aBatchFields.add(field);
			first = false;
		}
	}

	private List<DBParam> readColumns(String aPoolName, String aTableName) {
		List<DBParam> columns = new ArrayList<DBParam>();
		try (Connection conn = DataSourceMgr.getInstance().getDataSource(aPoolName).getConnection()) {
			DatabaseMetaData meta = conn.getMetaData();
			Set<String> keys = new HashSet<String>();
			try (ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), null, aTableName)) {
				while (rs.next())
					keys.add(rs.getString("COLUMN_NAME"));
			}
			try (ResultSet rs = meta.getColumns(conn.getCatalog(), null, aTableName, null)) {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME");
					DBParam param = new DBParam(name, rs.getInt("ORDINAL_POSITION"), rs.getInt("DATA_TYPE"), keys.contains(name),
							"YES".equals(rs.getString("IS_AUTOINCREMENT")));
					param.setDataType(rs.getInt("DATA_TYPE"));
					columns.add(param);
				}
			}
		} catch (Exception e) {
			cat.error(new StringBuilder("Cannot read the columns of table ").append(aTableName).append(": ").append(e.getMessage()).toString());
		}
		return columns;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

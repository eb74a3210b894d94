package com.cs.software.engine.datastore;

import com.cs.software.api.DataStoreParamIntf;
import com.cs.software.engine.datastore.database.DataSourceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs SQL on a pooled connection of a data source and keeps the data views of its queries by reference name.
 * Between doTransaction and doCommit all statements run on one connection in one transaction.
 */
public class DatabaseQuery {
	private static final int DEF_ERROR_CODE = -9119;

	private final String poolName;
	/**
	 * Views are kept by reference name. A new query under a name replaces its view unless it
	 * appends.
	 */
	private final Map<String, DataView> dataViews = new HashMap<String, DataView>();
	private Connection transaction;
	private int autoKey;

	public DatabaseQuery(String aPoolName) {
		poolName = aPoolName;
	}

	public void doQuery(String aRefName, String aSql) throws Exception {
		doQuery(aRefName, aSql, new ArrayList<Object>(), false);
	}

	/**
	 * Runs a query whose parameters are the values of the data store parameters in use, in their order.
	 */
	public void doQuery(String aRefName, String aSql, List<DataStoreParamIntf> aParams) throws Exception {
		// Parameters not in use are left out, so the SQL needs a ? only for the ones in use. doSQL
		// binds every parameter.
		doQuery(aRefName, aSql, getValues(aParams, true), false);
	}

	/**
	 * Runs a query and keeps its data view under the reference name.
	 *
	 * @param aRefName the reference name of the data view
	 * @param aSql the query, with ? for each parameter
	 * @param aParams the parameter values, may be null
	 * @param anAppend true to add the rows to the data view already kept under the name
	 * @throws Exception
	 */
	public void doQuery(String aRefName, String aSql, List<Object> aParams, boolean anAppend) throws Exception {
		// Inside a transaction this is the transaction's connection, and release leaves it open.
		// Otherwise the pooled connection is closed after the query.
		Connection conn = getConnection();
		try (PreparedStatement ps = conn.prepareStatement(aSql)) {
			setParams(ps, aParams);
			try (ResultSet rs = ps.executeQuery()) {
				DataView view = dataViews.get(aRefName);
				if (anAppend && view != null)
					view.addRows(rs);
				else
					dataViews.put(aRefName, new DataView(rs));
			}
		} finally {
			release(conn);
		}
	}

	public DataView getDataView(String aRefName) {
		return dataViews.get(aRefName);
	}

	/**
	 * Returns the rows of a data view as XML: a tag for each row, holding an element for each column.
	 *
	 * @param aRefName the reference name of the data view
	 * @param aTag the row tag
	 * @return String the XML, "" when there is no such view
	 */
	public String getXmlData(String aRefName, String aTag) {
		DataView view = dataViews.get(aRefName);
		StringBuilder buf = new StringBuilder();
		for (int r = 0; view != null && r < view.getRowCount(); r++) {
			buf.append('<').append(aTag).append('>');
			for (Map.Entry<String, String> field : view.getDataMapStr(r).entrySet()) {
				// Only values are escaped, and & goes first so the & of an added "&lt;" is not
				// escaped again: "a<b" becomes "a&lt;b". Column names are written as they are.
				String value = field.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				buf.append('<').append(field.getKey()).append('>').append(value).append("</").append(field.getKey()).append('>');
			}
			buf.append("</").append(aTag).append('>');
		}
		return buf.toString();
	}

	/**
	 * @return int the key the database generated for the last statement, 0 if none
	 */
	public int getAutoKey() {
		return autoKey;
	}

	public DBAccessIntf getDBAccess() throws Exception {
		return DataSourceMgr.getInstance().getDataSource(poolName).getDBAccess();
	}

	/**
	 * Runs an insert, update or delete statement.
	 *
	 * @param aSql the statement, with ? for each parameter
	 * @param aParams the parameters bound in order
	 * @return int the number of rows changed
	 * @throws Exception
	 */
	public int doSQL(String aSql, List<DataStoreParamIntf> aParams) throws Exception {
		return doUpdate(aSql, getValues(aParams, false));
	}

	/**
	 * Runs an insert, update or delete statement.
	 *
	 * @param aSql the statement, with ? for each parameter
	 * @param aParams the parameter values, may be null
	 * @return int the number of rows changed
	 * @throws Exception
	 */
	public int doUpdate(String aSql, List<Object> aParams) throws Exception {
		Connection conn = getConnection();
		try (PreparedStatement ps = conn.prepareStatement(aSql, Statement.RETURN_GENERATED_KEYS)) {
			setParams(ps, aParams);
			int count = ps.executeUpdate();
			// Reset before reading the keys, so a statement that generates no key leaves 0, not
			// the key of an earlier statement.
			autoKey = 0;
			try (ResultSet keys = ps.getGeneratedKeys()) {
				if (keys.next())
					autoKey = keys.getInt(1);
			}
			return count;
		} finally {
			release(conn);
		}
	}

	/**
	 * Runs a statement once for each row of data, the parameters taking the row's values by name.
	 *
	 * @return int[] the number of rows changed by each run
	 */
	public int[] doBatchSQL(String aSql, List<DataStoreParamIntf> aParams, List<Map<String, Object>> aDataList) throws Exception {
		Connection conn = getConnection();
		try (PreparedStatement ps = conn.prepareStatement(aSql)) {
			for (Map<String, Object> data : aDataList) {
				List<Object> values = new ArrayList<Object>();
				for (DataStoreParamIntf param : aParams)
					values.add(data.get(param.getName()));
				setParams(ps, values);
				ps.addBatch();
			}
			return ps.executeBatch();
		} finally {
			release(conn);
		}
	}

	/**
	 * Starts a transaction: the statements up to doCommit run on one connection.
	 */
	public void doTransaction() throws Exception {
		transaction = DataSourceMgr.getInstance().getDataSource(poolName).getConnection();
		transaction.setAutoCommit(false);
	}

	/**
	 * Ends the transaction.
	 *
	 * @param aCommit true to commit, false to roll back
	 */
	public void doCommit(boolean aCommit) throws Exception {
		// Without an open transaction there is nothing to end.
		if (transaction == null)
			return;
		try {
			if (aCommit)
				transaction.commit();
			else
				transaction.rollback();
		} finally {
			// Auto-commit is restored before the connection goes back to the pool. close still
			// runs if that fails, and the null lets later statements take their own connections.
			try {
				transaction.setAutoCommit(true);
			} finally {
				transaction.close();
				transaction = null;
			}
		}
	}

	private Connection getConnection() throws Exception {
		if (transaction != null)
			return transaction;
		Connection conn = DataSourceMgr.getInstance().getDataSource(poolName).getConnection();
		if (conn == null)
			throw new SQLException("No connection for data source " + poolName);
		return conn;
	}

	private void release(Connection aConnection) throws SQLException {
		if (aConnection != transaction)
			aConnection.close();
	}

	private static List<Object> getValues(List<DataStoreParamIntf> aParams, boolean anInUseOnly) {
		List<Object> values = new ArrayList<Object>();
		if (aParams != null)
			for (DataStoreParamIntf param : aParams)
				if (!anInUseOnly || param.isUse())
					values.add(param.getValue());
		return values;
	}

	private static void setParams(PreparedStatement aStatement, List<Object> aParams) throws SQLException {
		if (aParams == null)
			return;
		for (int i = 0; i < aParams.size(); i++) {
			Object value = aParams.get(i);
			// A java.util.Date other than a Timestamp is bound as a Timestamp, so its time of day
			// is kept. setObject indexes start at 1.
			if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp))
				value = new java.sql.Timestamp(((java.util.Date) value).getTime());
			aStatement.setObject(i + 1, value);
		}
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

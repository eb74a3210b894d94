/*
 * Implements javax.sql.PooledConnection as a thin holder around a ConnectionPool: open builds the
 * pool from a URL, credentials and size limits, getConnection borrows from it, and close shuts its
 * connections. A pool must first be set by open or setConnectionPool. Without one, getConnection
 * throws SQLException, while getConnectionQueue and getPooledServiceData call the pool directly.
 * Event listeners are accepted but not kept.
 */
package com.cs.software.engine.datastore.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PooledConnection implements javax.sql.PooledConnection {

	static private Logger cat = LoggerFactory.getLogger(PooledConnection.class.getName());
	private static final int DEF_ERROR_CODE = (Integer.valueOf("-2838")).intValue();

	private DBAccess dbAccess;
	private ConnectionPool poolConn;
    private String databaseName;
	
	public PooledConnection(DBAccess aDBAccess, String aDatabaseName){
		// A null database name throws NullPointerException here.
		databaseName = new String(aDatabaseName);
		dbAccess = aDBAccess;
		synchronized(PooledConnection.class)
		{
		}
	}

	public ConnectionQueue getConnectionQueue() {
		return poolConn.getConnectionQueue();
	}

	public void setConnectionPool(ConnectionPool aPool) {
		poolConn = aPool;
	}
	
	/**
	 * Returns 0 once the pool is built and 1 for a null URL or an SQLException; a successful call
	 * replaces any pool already held.
	 */
	public int open(final String aDBUrl, final String aPoolName, final String aLogin,
		final String aPassword, final int aMinPool, final int aMaxPool,final boolean aReadOnly) {
		
		try {
			if (aDBUrl == null) {
				cat.warn("Invalid connection URL for database: " + databaseName);
				return 1;
			}

			poolConn = new ConnectionPool(dbAccess, aPoolName, aDBUrl, aLogin, aPassword, aMinPool, aMaxPool, aReadOnly);
			return 0;
		}
		catch(SQLException se) {
			cat.warn("SQL Exception opening connection for database: " + databaseName + " - " + se.getMessage());
			return 1;
		}
	}

	public void close() throws SQLException {
		// Does nothing if no pool was ever set.
		if (poolConn != null)
			poolConn.closeConnections();
	}

	public Connection getConnection() throws SQLException {
		if (poolConn == null)
			throw new SQLException("Connection pool not created");

		try {
			return poolConn.getConnection();
		} catch (SQLException e) {
			// Logs with the database name, then rethrows the same exception unchanged.
			cat.warn("SQL Exception getting connection for database: " + databaseName + " - " + e.getMessage());
			throw e;
		}	
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
	}

	
	public List<Object> getPooledServiceData(){
		return poolConn.getPooledServiceData();
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
	}

}

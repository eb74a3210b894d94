package com.cs.software.engine.datastore.database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Hands out the connections of a connection queue. Closing a connection handed out gives it back to the queue.
 */
public class ConnectionPool {
	private final String poolName;
	private final ConnectionQueue connectionQueue;

	/**
	 * Creates the pool and opens its minimum number of connections.
	 *
	 * @throws SQLException if the database cannot be reached
	 */
	public ConnectionPool(DBAccess aDBAccess, String aPoolName, String anUrl, String aLogin, String aPassword, int aMinPool,
			int aMaxPool, boolean aReadOnly) throws SQLException {
		this(aPoolName, new ConnectionQueue(aDBAccess, anUrl, aLogin, aPassword, aMinPool, aMaxPool, aReadOnly));
	}

	/**
	 * Creates a pool over the connections of an existing queue.
	 */
	public ConnectionPool(String aPoolName, ConnectionQueue aQueue) {
		poolName = aPoolName;
		connectionQueue = aQueue;
	}

	/**
	 * @return Connection a pooled connection, its close() gives it back to the pool
	 * @throws SQLException if the pool has no queue or no connection can be opened
	 */
	public Connection getConnection() throws SQLException {
		if (connectionQueue == null)
			throw new SQLException("Connection pool " + poolName + " is not open");
		final Connection conn = connectionQueue.take();
		final boolean[] closed = { false };
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("close")) {
						if (!closed[0]) {
							closed[0] = true;
							connectionQueue.release(conn);
						}
						return null;
					}
					if (method.getName().equals("isClosed"))
						return closed[0] || conn.isClosed();
					try {
						return method.invoke(conn, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	public void closeConnections() throws SQLException {
		if (connectionQueue != null)
			connectionQueue.closeConnections();
	}

	public ConnectionQueue getConnectionQueue() {
		return connectionQueue;
	}

	public List<Object> getPooledServiceData() {
		return connectionQueue.getServiceData();
	}
}

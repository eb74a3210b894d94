package com.cs.software.engine.datastore.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The open connections of one pool: idle connections are handed out again, new ones are opened
 * up to the pool's maximum, and beyond it a caller waits for a connection to come back.
 */
public class ConnectionQueue {
	private static Logger cat = LoggerFactory.getLogger(ConnectionQueue.class.getName());

	private final DBAccess dbAccess;
	private final String url;
	private final String login;
	private final String password;
	private final int maxPool;
	private final boolean readOnly;
	private final Deque<Connection> idle = new ArrayDeque<Connection>();
	private int openCount;

	/**
	 * Opens the pool's minimum number of connections.
	 *
	 * @throws SQLException if the database cannot be reached
	 */
	public ConnectionQueue(DBAccess aDBAccess, String anUrl, String aLogin, String aPassword, int aMinPool, int aMaxPool,
			boolean aReadOnly) throws SQLException {
		dbAccess = aDBAccess;
		url = anUrl;
		login = aLogin;
		password = aPassword;
		maxPool = Math.max(1, aMaxPool);
		readOnly = aReadOnly;
		for (int i = 0; i < aMinPool; i++)
			idle.push(open());
	}

	/**
	 * Takes a connection of the pool.
	 *
	 * @return Connection a live connection
	 * @throws SQLException if no connection can be opened
	 */
	public synchronized Connection take() throws SQLException {
		while (true) {
			Connection conn = idle.poll();
			if (conn != null) {
				if (conn.isValid(2))
					return conn;
				openCount--;
				closeQuietly(conn);
			} else if (openCount < maxPool) {
				return open();
			} else {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted waiting for a connection");
				}
			}
		}
	}

	/**
	 * Gives a connection back to the pool.
	 */
	public synchronized void release(Connection aConnection) {
		idle.push(aConnection);
		notifyAll();
	}

	public synchronized void closeConnections() {
		while (!idle.isEmpty()) {
			closeQuietly(idle.pop());
			openCount--;
		}
	}

	public synchronized List<Object> getServiceData() {
		List<Object> data = new ArrayList<Object>();
		data.add(url);
		data.add(openCount);
		data.add(idle.size());
		return data;
	}

	private Connection open() throws SQLException {
		Connection conn = dbAccess.getConnection(url, login, password);
		conn.setReadOnly(readOnly);
		openCount++;
		return conn;
	}

	private void closeQuietly(Connection aConnection) {
		try {
			aConnection.close();
		} catch (SQLException e) {
			cat.warn("Closing connection failed: " + e.getMessage());
		}
	}
}

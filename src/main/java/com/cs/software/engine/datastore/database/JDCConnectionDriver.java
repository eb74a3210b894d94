/*
 * Acts as a JDBC Driver that registers itself with DriverManager, claims only URLs starting with
 * jdbc:pool:, reports version 1.0 and no JDBC compliance, and offers no property info or parent
 * logger. Callers register it by constructing it, and the same step loads the named vendor driver
 * class by reflection.
 */
package com.cs.software.engine.datastore.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JDCConnectionDriver implements Driver {


	private static final int DEF_ERROR_CODE = (Integer.valueOf("-2838")).intValue();

	public static final String URL_PREFIX  = "jdbc:jdc:";
	public static final String URL_PREFIX2 = "jdbc:pool:";

	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;

	/**
	 * Registration comes first, so if the driver class is missing or cannot be instantiated, the
	 * exception reaches the caller after this instance is already registered.
	 */
	public JDCConnectionDriver(String driver, String url, String user, String password)
			throws ClassNotFoundException, SQLException, InstantiationException, IllegalAccessException {
		DriverManager.registerDriver(this);
		Class.forName(driver).newInstance();
	}

	@Override
	public Connection connect(String url, Properties props) throws SQLException {
		if (!url.startsWith(URL_PREFIX2)) {
			return null;
		}

		return null;
	}

	@Override
	public boolean acceptsURL(String url) {
		// URLs with the jdbc:jdc: prefix are not accepted here, only jdbc:pool:.
		return url.startsWith(URL_PREFIX2);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("Not Implemented");
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

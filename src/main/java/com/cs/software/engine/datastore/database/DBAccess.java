package com.cs.software.engine.datastore.database;

import com.cs.software.engine.datastore.DBAccessIntf;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base of the database vendor classes: the vendor name, the database name and how to connect.
 */
public abstract class DBAccess implements DBAccessIntf {
	protected String databaseName;
	private final String vendorName;

	public DBAccess(String aVendorName) {
		vendorName = aVendorName;
	}

	@Override
	public void setDatabaseName(String aName) {
		databaseName = aName;
	}

	@Override
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * Returns the statement reading the identity of the last insert; a vendor without sequences ignores the sequence.
	 */
	@Override
	public String getIdentityStr(String aSequence) {
		return getIdentityStr();
	}

	/** URL of the database at that address and port. */
	public abstract String getURL(String anAddr, String aPort);

	public abstract DBAccessIntf cloneDBAccess();

	public abstract Connection getConnection(String aDBUrl, String aLogin, String aPassword) throws SQLException;
}

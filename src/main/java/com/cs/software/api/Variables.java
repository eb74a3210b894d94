package com.cs.software.api;

import com.cs.software.engine.util.key.DatabasePWDEncryption;

/**
 * Settings shared by the whole JVM.
 */
public class Variables {
	/** Name of the pool of the application database (MySql/MariaDB). */
	public static String DS_MYSQL = "MySqlPool";

	/** Set when the database can no longer be reached and the system must shut down. */
	public static boolean SYSTEM_SHUTDOWN = false;

	/**
	 * Returns the class that hashes and compares passwords.
	 *
	 * @return GenPasswordIntf
	 */
	public static GenPasswordIntf getPasswordClass() {
		return new DatabasePWDEncryption();
	}
}

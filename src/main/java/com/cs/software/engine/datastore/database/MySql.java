/*
 * Supplies the MySQL side of DBAccess: it loads the MySQL driver class, opens connections through
 * DriverManager, and builds the JDBC URL from address, port, the inherited database name and
 * optional SSL settings read through EnvironmentVariables. It also answers vendor questions such
 * as which error codes can be retried and how to read the last generated key. The static block
 * runs once at class load and each constructor repeats the driver load, with failures only logged.
 */
package com.cs.software.engine.datastore.database;

import com.cs.software.engine.datastore.DBAccessIntf;
import com.cs.software.engine.util.EnvironmentVariables;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySql extends DBAccess {

	static private Logger cat = LoggerFactory.getLogger(MySql.class.getName());
	private static final int DEF_ERROR_CODE = (Integer.valueOf("-9889")).intValue();
	private static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
	private static final String VENDOR_STR = "MySql";
	private static final String VERSION = "1";

	static {
	   cat.info("Using MySql Driver = "+MYSQL_DRIVER+" for Version = "+VERSION);

		// Constructing the wrapper registers it with DriverManager and loads MYSQL_DRIVER; any
		// exception is logged and swallowed, so class loading still succeeds.
		try {
			new com.cs.software.engine.datastore.database.JDCConnectionDriver(MYSQL_DRIVER ,
					JDCConnectionDriver.URL_PREFIX2 +"mysql", "none", "none");
		}
		catch (Exception e) {
			cat.error("Database Driver not loaded Exception: "+e.getMessage());
		}
	}

	public MySql() {
		super(VENDOR_STR);

		try {
            // A load failure is logged and the instance is still created, so the problem only
            // surfaces when getConnection finds no suitable driver.
            Class.forName( MYSQL_DRIVER );
        }
        catch (Exception e) {
            cat.error("Cannot load SQL driver, library sqljdbc.jar must not be found in classpath");
        }
	}

	public Connection getConnection(final String aDBUrl, final String aLogin, final String aPassword) throws SQLException {
		return DriverManager.getConnection(aDBUrl, aLogin, aPassword);
	}
	
	public DBAccessIntf cloneDBAccess() {
		// The copy receives only the database name from this instance.
		DBAccessIntf db = new MySql();
		db.setDatabaseName(this.databaseName);
		
		return db;
	}

	/**
	 * Only 1205 counts as retryable; every other code returns false.
	 */
	public boolean isSQLRetryError(final int anErrorCode) {
        switch(anErrorCode) {
            case 1205: // error 1205 is returned when trying to update a record that has been locked.
                return true;
            default:
                return false;
        }
    }

	/** URL for the database */
	 public String getURL(final String anAddr, final String aPort)
	 {
		 // A port of CURL, in any case, marks anAddr as a complete URL, so it is returned as is,
		 // without the SSL settings or the database name.
		 if (aPort.equalsIgnoreCase("CURL")) {
		 	cat.info("Using MySql Version "+VERSION+" CUSTOM URL = "+anAddr);
		 	return anAddr;
		 }

		  String databaseEncry = null;
		  boolean isDBEncryptionEnabled = false;
		  String javaCertStoreLocation = null;
	      String javaCertStorePassword = null;
	      String certificateHostNameDN = null;
	      try
	      {
	        // A failure anywhere in this block is logged, and the URL is then built from whatever
	        // values were set before it.
	        EnvironmentVariables.getEnvVars();
			databaseEncry = EnvironmentVariables.getEnvVars().getProperty("SSL_ENCRYPTION");
	        // Only Y or true, in any case, turns on encryption; a missing or other value leaves
	        // the plain URL.
	        if(databaseEncry != null && (databaseEncry.equalsIgnoreCase("Y") || databaseEncry.equalsIgnoreCase("true")))
	        {
	          if (cat.isDebugEnabled()) {
			   cat.debug(" ssl_trustStore "+EnvironmentVariables.getEnvVars().getProperty("SSL_TRUSTSTORE"));
			   cat.debug(" ssl_encryption "+EnvironmentVariables.getEnvVars().getProperty("SSL_ENCRYPTION"));
			   cat.debug(" ssl_keyStoreType "+EnvironmentVariables.getEnvVars().getProperty("SSL_KEYSTORETYPE"));
			   cat.debug(" ssl_cyphersuite "+EnvironmentVariables.getEnvVars().getProperty("SSL_CYPHERSUITE"));
	           cat.debug(" ssl_certhostnamedn "+EnvironmentVariables.getEnvVars().getProperty("SSL_CERTHOSTNAMEDN"));
			  }

	          isDBEncryptionEnabled = true;
	          javaCertStoreLocation = EnvironmentVariables.getEnvVars().getProperty("SSL_TRUSTSTORE");
	          // Missing values become empty strings, so the URL gets an empty value instead of the
	          // text null.
	          if(javaCertStoreLocation == null)
	          {
	            cat.warn(" ssl_trustStore location is not set ");
	            javaCertStoreLocation ="";
	          }
	          javaCertStorePassword = EnvironmentVariables.getEnvVars().getProperty("SSL_TRUSTSTOREPASSWORD");
	          if(javaCertStorePassword == null)
	          {
	            cat.warn(" ssl_trustStorePassword is not set ");
	            javaCertStorePassword ="";
	          }
	          certificateHostNameDN = EnvironmentVariables.getEnvVars().getProperty("SSL_CERTHOSTNAMEDN");
	          // Unlike the trust store values, a missing DN stays null and is later left out of
	          // the URL.
	          if(certificateHostNameDN == null )
	          {
	            cat.warn(" ssl_certhostnamedn is not set ");
	          }
	        }
	        else
	        {
	            cat.info(" db encryption is disabled using default connection");
	        }
	      }
	      catch(Throwable e)
	      {
	        cat.error(" Exception in reading envi variables");
	      }

		StringBuffer dbURL=new StringBuffer("jdbc:mysql://").append(anAddr).append(":")
			.append(aPort).append("/").append(databaseName);
		 if(isDBEncryptionEnabled) {
	         dbURL.append(";encrypt=true; trustServerCertificate=false;")
	            .append("trustStore=").append(javaCertStoreLocation)
	            .append(";trustStorePassword=").append(javaCertStorePassword);
		 }
		  
	     if(certificateHostNameDN != null && !certificateHostNameDN.isEmpty())
	       	dbURL.append(";hostNameInCertificate=").append(certificateHostNameDN);
	     else if (!isDBEncryptionEnabled)
	     	dbURL.append("?autoReconnect=true&useSSL=false");	

	     // keep the trust store password out of the log
	     String logURL = isDBEncryptionEnabled
	     	? dbURL.toString().replace(";trustStorePassword=" + javaCertStorePassword, ";trustStorePassword=****")
	     	: dbURL.toString();
	     cat.info("Using MySql Version "+VERSION+" URL = "+logURL);
		 
		 // The returned URL keeps the real password; only the logged copy is masked.
		 return dbURL.toString();
	 }

	 public String getIdentityStr() {
		 // LAST_INSERT_ID reports the key generated on the same connection, so it must run on the
		 // connection that did the insert.
		 return "SELECT LAST_INSERT_ID()";
	 }

	 public int getDefError() {
		 return DEF_ERROR_CODE;
	 }
}

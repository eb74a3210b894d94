package com.cs.software.engine.datastore.database;

import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataSourceIntf;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataSource: Provides pooled database connections.<br>
 */
public class DataSource implements DataSourceIntf {
    private static Logger cat = LoggerFactory.getLogger(DataSource.class.getName());

    private static final String PLEASE_SHUTDOWN = "*** DATABASE NOT AVAILABLE - Setting SHUTDOWUN ***";

    private String sourceName;
    private int loginTimeout;
    private PrintWriter printWriter;
    private String databaseName;
    private String databaseTypeClass;
    private String userId;
    private String password;
    private String ipAddress;
    private String portNumber;
    private String ipAddressBak;
    private String portNumberBak;

    private DBAccess dbAccess;
    private PooledConnection poolCon;
    private PooledConnection poolConBak;
    private String poolName;
    private int minPool;
    private int maxPool;
    private boolean readOnly;
    private boolean isActive;
    private boolean isActiveBak;

    public DataSource(final String aSourceName) {
        // aSourceName must not be null, since new String throws on null; the same holds for the
        // String arguments of the setters below.
        sourceName = new String(aSourceName);
        loginTimeout = 0;
        printWriter = null;
        dbAccess = null;
        databaseName = null;
        databaseTypeClass = null;
        userId = new String("");
        password = new String("");
        ipAddress = null;
        portNumber = null;
        ipAddressBak = null;
        portNumberBak = null;
        poolCon = null;
        poolConBak = null;
        isActive = false;
        isActiveBak = false;
    }

    public void setDataSource(final String aDatabaseTypeClass, final String aDatabaseName,
        final String anIPAddr, final String aPortNumber) {
        databaseName = new String(aDatabaseName);
        databaseTypeClass = new String(aDatabaseTypeClass);
        ipAddress = new String(anIPAddr);
        portNumber = new String(aPortNumber);
        // The name fields must be set first, because createDBAccess reads the fields rather than
        // its argument.
        createDBAccess(aDatabaseTypeClass);
        poolCon = new PooledConnection(dbAccess, aDatabaseName);
    }

    public void setPooledConnection(final PooledConnection aPooled) {
        poolCon = aPooled;
    }

    public PooledConnection getPooledConnection() {
        return poolCon;
    }

    public void setPooledConnectionBak(final PooledConnection aPooled) {
        poolConBak = aPooled;
    }

    /**
     * Routine to set the data source without IP and port numbers.
     *
     * @param aDatabaseTypeClass the database provider.
     * @param aDatabaseName the database name of the target.
     */
    public void setDataSource(final String aDatabaseTypeClass, final String aDatabaseName) {
        databaseName = new String(aDatabaseName);
        databaseTypeClass = new String(aDatabaseTypeClass);
    }

    public void setDataSource(final String aDatabaseTypeClass, final String aDatabaseName,
        final String anIPAddr, final String aPortNumber, final String anIPAddrBak, final String aPortNumberBak) {
        databaseName = new String(aDatabaseName);
        databaseTypeClass = new String(aDatabaseTypeClass);
        ipAddress = new String(anIPAddr);
        portNumber = new String(aPortNumber);
        ipAddressBak = new String(anIPAddrBak);
        portNumberBak = new String(aPortNumberBak);
        createDBAccess(aDatabaseTypeClass);
        poolCon = new PooledConnection(dbAccess, aDatabaseName);
        poolConBak = new PooledConnection(dbAccess, aDatabaseName);
    }

    public DBAccess getDBAccess() {
        // Each caller gets its own clone of the DBAccess.
        return (DBAccess) dbAccess.cloneDBAccess();
    }

    public void setDBAccess(final DBAccess aDBAccess) {
        dbAccess = aDBAccess;
        databaseName = dbAccess.databaseName;
        poolCon = new PooledConnection(dbAccess, databaseName);
        poolConBak = new PooledConnection(dbAccess, databaseName);
        // This marks the primary pool active without opening it, so createConnectionPool never
        // opens it for this object. DataSourceMgr.getDataSource attaches a ConnectionPool instead.
        isActive = true;
    }

    public int createConnectionPool(final String aPool, final String aLogin, final String aPassword, final int aMinPool, final int aMaxPool,
        final boolean aReadOnly) {
        userId = new String(aLogin);
        password = new String(aPassword);
        poolName = aPool;
        minPool = aMinPool;
        maxPool = aMaxPool;
        readOnly = aReadOnly;
        // Login and pool settings are stored before this check so that a later rebuild in
        // getConnection can reopen with them.
        if (dbAccess == null) return 1;
        if (poolCon != null) {
            if (!isActive) {
                // The primary pool is opened only once. A failure returns 1 before anything is
                // registered or marked active.
                if (poolCon.open(dbAccess.getURL(ipAddress, portNumber),
                        aPool, userId, password, aMinPool, aMaxPool, aReadOnly) != 0) return 1;
                isActive = true;
                // cache pool and queue for future Service Data
                DataSourceMgr dsm = DataSourceMgr.getInstance();
                // The pool is registered under the source name so that DataSourceMgr.getDataSource
                // can give each caller a copy whose ConnectionPool uses this queue.
                dsm.setPooledConnection(sourceName, poolCon);
                dsm.setConnectionQueue(sourceName, poolCon.getConnectionQueue());
            }
        }
        // The backup pool's outcome only sets isActiveBak and never changes the return value.
        if (poolConBak != null) {
            if (!isActiveBak) {
                isActiveBak = poolConBak.open(dbAccess.getURL(ipAddressBak, portNumberBak),
                    aPool, userId, password, aMinPool, aMaxPool, aReadOnly) == 0;
            }
        }
        return 0;
    }

    /**
     * Returns a connection to the database for operating.
     *
     * @return Connection the connection to the database.
     */
    public synchronized Connection getConnection() throws SQLException {

        try {
          if (poolCon != null && isActive) {
              return poolCon.getConnection();
          }
        } catch (SQLException se) {
            se.printStackTrace();
            cat.info("SQLException on getConnection "+se.getMessage());
            // The failed pool is discarded. createConnectionPool reopens the new one only because
            // isActive was cleared, and it re-registers the new pool and queue with DataSourceMgr.
            isActive = false;
            poolCon.close();
            try {
                poolCon = new PooledConnection(dbAccess, databaseName);
                createConnectionPool(poolName, userId, password,
                    minPool, maxPool, readOnly);
                if (poolCon != null && isActive) {
                    return poolCon.getConnection();
                }
            } catch (SQLException se2) {
                    isActive = false;
                    poolCon.close();
                    cat.error(PLEASE_SHUTDOWN);
                    Variables.SYSTEM_SHUTDOWN = true;
                    throw se2;
            }
            // Recovery produced no connection, so the system shutdown flag is raised, and then the
            // rebuild below is still tried once more.
            cat.error(PLEASE_SHUTDOWN);
            Variables.SYSTEM_SHUTDOWN = true;
        }
        try {
            // This is reached when the primary pool is missing or inactive, or after the recovery
            // above gave nothing. The pool is rebuilt and reopened.
            poolCon = new PooledConnection(dbAccess, databaseName);
            createConnectionPool(poolName, userId, password,
                    minPool, maxPool, readOnly);
            if (poolCon != null && isActive) {
                return poolCon.getConnection();
            }
       
        } catch (SQLException se2) {
            isActive = false;
            poolCon.close();
            cat.error(PLEASE_SHUTDOWN);
            Variables.SYSTEM_SHUTDOWN = true;
            throw se2;
        }
        cat.error(PLEASE_SHUTDOWN);
        Variables.SYSTEM_SHUTDOWN = true;
        // Null is returned only after the shutdown flag has been raised.
        return null;
    }

    /**
     * The user and password arguments are not used. The primary pool is not rebuilt here; after it
     * fails, the backup pool serves.
     */
    public synchronized Connection getConnection(final String anUser, final String aPass)
            throws SQLException {

        try {
            if (poolCon != null && isActive) {
                return poolCon.getConnection();
            }
        } catch (SQLException se) {
            isActive = false;
            poolCon.close();
            try {
                if (poolConBak != null && isActiveBak) {
                    return poolConBak.getConnection();
                }

            } catch (SQLException se2) {
                    isActiveBak = false;
                    poolConBak.close();
                    throw se2;
            }
        }

        try {
            if (poolConBak != null && isActiveBak) {
                return poolConBak.getConnection();
            }
        } catch (SQLException se3) {
            isActiveBak = false;
            poolConBak.close();
            throw se3;
        }
        // Neither pool is active here.
        return null;
    }

    public synchronized void shutdown(){
        try {
            if (poolCon != null && isActive) {
                // The flag is cleared before close, so a failing close still leaves the pool
                // marked inactive. The backup is closed even if closing the primary threw.
                isActive = false;
                poolCon.close();
            }
        } catch (SQLException se) {
            cat.warn("Exception Shutting down a Data Source: " + se);
        }
        try {
            if (poolConBak != null && isActiveBak) {
                isActiveBak = false;
                poolConBak.close();
            }
     
        } catch (SQLException se1) {
            cat.warn("Exception Shutting down a Backup Data Source: " + se1);
        }

    }

    // =====================================================
    // implementation of javax.sql.DataSource
    // =====================================================

    public PrintWriter getLogWriter() throws SQLException {
        return printWriter;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public void setLogWriter(final PrintWriter aPrintWriter) throws SQLException {
        printWriter = aPrintWriter;
    }

    public void setLoginTimeout(final int aLoginTimeout) throws SQLException {
        loginTimeout = aLoginTimeout;
    }
    
    //=== private routines =================================
    /*
     * Create the database access object given the
     * classname specified.
     */
    private int createDBAccess(final String aDatabaseTypeClass) {
        Class<?> cls;
        // An existing DBAccess is kept, so a later call naming another class has no effect.
        if (dbAccess == null) {
            try {
                cls = Class.forName(databaseTypeClass);
                dbAccess = (DBAccess) cls.newInstance();
            } catch (ClassNotFoundException cnfe) {
                cat.error(cnfe.getMessage());
            } catch (IllegalAccessException iae) {
                cat.error(iae.getMessage());
            } catch (InstantiationException ie) {
                cat.error(ie.getMessage());
            }
            // A class that cannot be loaded or instantiated is only logged, and the method returns
            // -1.
            if (dbAccess == null) {
                cat.error("Database Access class not Created");
                return -1;
            }
            dbAccess.setDatabaseName(databaseName);
        }
        return 0;
    }

    /**
     * Routine that returns a string of this class' attribute.
     *
     * @return String the string of this property information.
     */
    public String toString() {
        // The password is left out of this text.
        StringBuilder sb = new StringBuilder("DataSource [");
        sb.append("databaseName=" + databaseName);
        sb.append(", userId=" + userId);
        sb.append(", ipAddress=" + ipAddress);
        sb.append(", portNumber=" + portNumber + "]");
        return sb.toString();
    }

    /**
     * Routine that retrieves the class name of the Java class for the Driver of
     * the database.
     *
     * @return String The class name of the Java class for the Driver of the
     *         database.
     */
    public String getDatabaseClassName() {
        return databaseTypeClass;
    }

    /**
     * Routine that retrieves the name of the database for this property table.
     *
     * @return String The name of the database for this property table.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Routine that retrieves the user name for which the database is logon on
     * as.
     *
     * @return String The user name for which the database is logon on as.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Routine that retrieves the TCP/IP address that the database has assigned
     * to it.
     *
     * @return String The TCP/IP address that the database has assigned to it.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Routine that retrieves the port number for the TCP/IP address.
     *
     * @return String The port number for the TCP/IP address.
     */
    public String getPortNumber() {
        return portNumber;
    }

    /**
     * Routine that retrieves the password for being able to access the database.
     *
     * @return String The password for being able to access the database.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Routine that copies the database parameters from another database
     * properties table.
     *
     * @param aDataSource is a database properties object from which parameters
     *            be duplicated.
     */
    public void copyDatabaseParams(final DataSource aDataSource) {
        // A null source is ignored. databaseName and the backup address and port are not copied.
        if (aDataSource == null) {
            return;
        }
        databaseTypeClass = aDataSource.getDatabaseClassName();
        userId = aDataSource.getUserId();
        password = aDataSource.getPassword();
        ipAddress = aDataSource.getIpAddress();
        portNumber = aDataSource.getPortNumber();
    }

    public List<Object> getPooledServiceData() {
        // This needs a pool, and poolCon stays null until setDataSource with an address,
        // setPooledConnection or setDBAccess runs.
        return poolCon.getPooledServiceData();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
    }

    public <T> T unwrap(final Class<T> iface) throws SQLException {
      return null;
    }

    @Override
    public java.util.logging.Logger getParentLogger()
            throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not Implemented");
    }

}

/*
 * Keeps one process-wide registry that maps source names to DataSource objects, to
 * ConnectionPoolDataSource objects, and to the PooledConnection and ConnectionQueue that
 * DataSource.createConnectionPool registers once its pool opens. Each map is a Hashtable, so
 * single puts and gets are synchronized. getDataSource hands out a fresh copy of a plain
 * DataSource, wired to the queue cached under the same name, so several copies can draw on one
 * queue. The service-data and shutdown methods walk only the registered DataSource entries.
 */
package com.cs.software.engine.datastore.database;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.sql.ConnectionPoolDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceMgr {

    private static Logger cat = LoggerFactory.getLogger(DataSourceMgr.class.getName());

    // the singleton instance
    private static volatile DataSourceMgr dataSourceMgr = null;

    // List of data sources
    private Hashtable<String, DataSource> dataSources;
    private Hashtable<String, ConnectionPoolDataSource> pooledDataSources;
    /** A mapping between a source name and the pool related to that source. */
    private Hashtable<String, PooledConnection> pooledCon;
    /**
     * Filled by DataSource.createConnectionPool under its source name and read by getDataSource to
     * build each copy's ConnectionPool.
     */
    private Hashtable<String, ConnectionQueue> conQueues;

    private DataSourceMgr() {
        dataSources = new Hashtable<String, DataSource>(10, 0.75f);
        pooledDataSources = new Hashtable<String, ConnectionPoolDataSource>(10, 0.75f);
        pooledCon = new Hashtable<String, PooledConnection>(10, 0.75f);
        conQueues = new Hashtable<String, ConnectionQueue>(10, 0.75f);
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return DataSourceMgr the singleton instance of this class.
     */
    public static DataSourceMgr getInstance() {
        // Double-checked locking: the volatile field makes the finished instance visible to other
        // threads, and the second check stops two threads that both saw null from building two
        // managers.
        if (dataSourceMgr == null) {
            synchronized(DataSourceMgr.class){
                if (dataSourceMgr == null) {
                dataSourceMgr = new DataSourceMgr();
                }
            }
        }
        return dataSourceMgr;
    }

    public void setDataSource(final String aDataSourceName, final DataSource aDataSource) {
        dataSources.put(aDataSourceName, aDataSource);
    }

    public DataSource getDataSource(final String aDataSourceName) throws Exception {
        // A null name is logged and yields null, while an unknown name throws, so callers must
        // handle both outcomes.
        if (aDataSourceName == null) {
            cat.error("getDataSource: aDataSourceName is null");
            return null;
        }
        DataSource tmp = dataSources.get(aDataSourceName);
        if (tmp == null) {
            throw new Exception("Data Source " + aDataSourceName + " not defined!");
        }
        // The class must match exactly: an entry of a DataSource subclass is returned as the
        // shared registered object, and only plain DataSource entries are copied.
        if (tmp.getClass().equals(DataSource.class)) {
            DataSource ds = new DataSource(aDataSourceName);
            // setDBAccess takes a clone of the registered access object, builds new pooled
            // connections and marks the copy active; copyDatabaseParams then brings over the
            // driver class, credentials, address and port.
            ds.setDBAccess(tmp.getDBAccess());
            ds.copyDatabaseParams(tmp);
            PooledConnection pc = ds.getPooledConnection();
            // If no queue has been registered under this name yet, the new pool is given null.
            ConnectionPool cp = new ConnectionPool(aDataSourceName,
                    conQueues.get(aDataSourceName));
            pc.setConnectionPool(cp);
            tmp = ds;
        }
        return tmp;
    }

    public DataSource getPrimaryDataSource(final String aDataSourceName) {
        if (aDataSourceName == null) {
            cat.error("getDataSource: aDataSourceName is null");
            return null;
        }
        return dataSources.get(aDataSourceName);
    }

    public void setPooledDataSource(final String aDataSourceName, final ConnectionPoolDataSource aDataSource) {
        pooledDataSources.put(aDataSourceName, aDataSource);   
    }

    public ConnectionPoolDataSource getPooledDataSource(final String aDataSourceName) {
        return pooledDataSources.get(aDataSourceName);
    }

    public void setPooledConnection(final String aPoolName, final PooledConnection aPooled) {
        pooledCon.put(aPoolName, aPooled);
    }

    public PooledConnection getPooledConnection(final String aPoolName) {
        return pooledCon.get(aPoolName);
    }

    public void setConnectionQueue(final String aPoolName, final ConnectionQueue aQueue) {
        conQueues.put(aPoolName, aQueue);
    }

    public ConnectionQueue getConnectionQueue(final String aPoolName) {
        return conQueues.get(aPoolName);
    }

    public List<Object> getServiceData() {
        List<Object> list = new ArrayList<Object>();

        Enumeration<DataSource> dataSourceElements = dataSources.elements();
        while (dataSourceElements.hasMoreElements()) {
          DataSource ds = dataSourceElements.nextElement();
          if (ds != null) {
              list.addAll(ds.getPooledServiceData());
          }
        }
        return list;
    }

    /*
     * Go through all the data sources and ask them to shutdown.
     */
    public void shutdown() {
        cat.info("**** Shuting down Data Sources ****");

        Enumeration<DataSource> dataSourceElements = dataSources.elements();
        while (dataSourceElements.hasMoreElements()) {
          DataSource ds = dataSourceElements.nextElement();
          // Reaches only registered instances, not the copies getDataSource has handed out.
          ds.shutdown();
        }
    }

}

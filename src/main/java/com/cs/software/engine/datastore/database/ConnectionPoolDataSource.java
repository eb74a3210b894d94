package com.cs.software.engine.datastore.database;

/**
 * A data source of pooled connections, as DataSourceMgr keeps them by name.
 */
public interface ConnectionPoolDataSource extends javax.sql.ConnectionPoolDataSource {
}

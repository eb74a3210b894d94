package com.cs.software.engine.datastore;

/**
 * A source of pooled database connections.
 */
public interface DataSourceIntf extends javax.sql.DataSource {
}

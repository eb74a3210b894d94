package com.cs.software.engine.datastore;

/**
 * Access to one table of the data store by its table name.
 */
public interface DataStoreTableIntf {
}

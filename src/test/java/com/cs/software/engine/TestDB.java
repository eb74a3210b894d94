/*
 * Gives every test one shared data-store connection and two shortcuts. The connection is opened on
 * first use from the database map of the schema configuration file. The shortcuts run a statement
 * or a query with positional parameters through that connection.
 */
package com.cs.software.engine;

import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.JSONUtil;

import java.util.Arrays;

/**
 * Test helper: connects the data store to the database of the shipped SchemaConfig.json once per JVM.
 */
public class TestDB {
	public static final String CONFIG = "src/main/resources/SchemaConfig.json";

	private static DataStoreUtil dataStore;

	/**
	 * Synchronized and null-checked, so the schema file is read and the database connected only
	 * once per JVM; later calls return the same instance.
	 */
	public static synchronized DataStoreUtil connect() throws Exception {
		if (dataStore == null) {
			JSONUtil.setSchemaConfigFile(CONFIG);
			dataStore = new DataStoreUtil();
			dataStore.connectToDB(JSONUtil.schemaConfigIntf.getDatabaseMap());
		}
		return dataStore;
	}

	public static void sql(String aSql, Object... aParams) throws Exception {
		connect().doSql(aSql, Arrays.asList(aParams));
	}

	public static DataView query(String aSql, Object... aParams) throws Exception {
		// The view name "test" is only a label for the query.
		return connect().getData("test", aSql, Arrays.asList(aParams));
	}
}

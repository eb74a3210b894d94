/*
 * Runs DataStoreUtil against the live MySQL test database reached through TestDB. It covers a full
 * save, read, update and delete cycle on one row, the refusal of a value or table that cannot be
 * saved, reuse of a pooled connection, and the error path when a pool cannot be built or a commit
 * fails on a killed session. The table is created once with IF NOT EXISTS, so rows from earlier
 * runs can remain, and each test finds its rows by the ID the save generated.
 */
package com.cs.software.engine.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.database.DataSource;
import com.cs.software.engine.datastore.database.DataSourceMgr;
import com.cs.software.engine.datastore.database.MySql;
import com.cs.software.engine.util.JSONUtil;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataStoreUtilTest {

	@BeforeAll
	static void connect() throws Exception {
		TestDB.connect();
		// The CREATEDBY, CREATEDDATE, CHANGEDBY and CHANGEDDATE columns are filled by SaveData
		// from the user id argument, as the CREATEDBY 5 and CHANGEDBY 6 checks below show.
		TestDB.sql("CREATE TABLE IF NOT EXISTS ds_test (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(50), AMOUNT INT, "
				+ "ACTIVE TINYINT(1), CREATEDBY BIGINT, CREATEDDATE DATETIME, CHANGEDBY BIGINT, CHANGEDDATE DATETIME)");
	}

	@Test
	void savesReadsUpdatesAndDeletesARow() throws Exception {
		DataStoreUtil dataStore = new DataStoreUtil();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("NAME", "first");
		// AMOUNT and ACTIVE are given as text, yet they read back as the integer 12 and
		// Boolean.TRUE, so SaveData converts each value to its column type.
		row.put("AMOUNT", "12");
		row.put("ACTIVE", "Y");
		// A key that names no column does not make the save fail.
		row.put("NOT_A_COLUMN", "ignored");
		dataStore.SaveData("ds_test", row, 5L);
		// SaveData writes the generated primary key back into the same map, which is the only way
		// this test learns the new ID.
		Long id = (Long) row.get("ID");
		assertNotNull(id);

		DataView view = dataStore.getData("ds", "SELECT * FROM ds_test WHERE ID = ?", java.util.List.of(id));
		assertEquals(1, view.getRowCount());
		assertEquals("first", view.getFieldStr(0, "NAME"));
		assertEquals(12, view.getField(0, "AMOUNT"));
		assertEquals(Boolean.TRUE, view.getField(0, "ACTIVE"));
		assertEquals(5L, view.getField(0, "CREATEDBY"));
		assertTrue(view.getField(0, "CREATEDDATE") instanceof Date);

		// The update map carries only ID and NAME; AMOUNT still reads 12 afterwards, so an update
		// sets only the columns present in the map.
		Map<String, Object> update = new HashMap<String, Object>();
		update.put("ID", id);
		update.put("NAME", "second");
		dataStore.SaveData("ds_test", update, 6L);
		view = dataStore.getData("ds", "SELECT * FROM ds_test WHERE ID = ?", java.util.List.of(id));
		assertEquals("second", view.getFieldStr(0, "NAME"));
		assertEquals(12, view.getField(0, "AMOUNT"));
		assertEquals(6L, view.getField(0, "CHANGEDBY"));

		// With the _DeleteRecord flag set, the same SaveData call deletes the row with this ID
		// instead of updating it.
		update.put("_DeleteRecord", "true");
		dataStore.SaveData("ds_test", update, 6L);
		assertEquals(0, dataStore.getData("ds", "SELECT * FROM ds_test WHERE ID = ?", java.util.List.of(id)).getRowCount());
	}

	@Test
	void aValueTheColumnTypeCannotTakeStopsTheSave() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("AMOUNT", "twelve");
		// Both saves must throw: "twelve" cannot become an INT, and the second table does not
		// exist.
		assertThrows(Exception.class, () -> new DataStoreUtil().SaveData("ds_test", row, 1L));
		assertThrows(Exception.class, () -> new DataStoreUtil().SaveData("no_such_table", row, 1L));
	}

	@Test
	void pooledConnectionsAreReused() throws Exception {
		DataStoreUtil dataStore = new DataStoreUtil();
		// CONNECTION_ID() gives the server's id for the session, so the same value over five more
		// queries shows that one pooled connection is handed out each time.
		Object before = dataStore.getData("c", "SELECT CONNECTION_ID()", null).getField(0, 0);
		for (int i = 0; i < 5; i++)
			assertEquals(before, dataStore.getData("c", "SELECT CONNECTION_ID()", null).getField(0, 0));
	}

	@Test
	void aPoolThatCannotBeBuiltIsReportedAndABrokenCommitGivesItsConnectionBack() throws Exception {
		// The configuration map is copied, so the bad class name put in below does not change the
		// shared schema configuration.
		Map<String, String> database = new HashMap<String, String>(JSONUtil.schemaConfigIntf.getDatabaseMap());
		database.put("DATABASE_CLASSNAME", "no.such.DBAccess");
		assertTrue(assertThrows(Exception.class, () -> new DataStoreUtil().connectToDB(database)).getMessage().startsWith("Cannot connect"));

		DataSource dataSource = new DataSource("tx");
		dataSource.setDataSource(MySql.class.getName(), database.get("DATABASE"), database.get("HOST"), database.get("PORT"));
		// The test expects 0 back from a pool built with these settings; the timed query at the
		// end depends on this pool's connection being usable again after the failed commit.
		assertEquals(0, dataSource.createConnectionPool("tx", database.get("LOGIN"), database.get("PASSWORD"), 1, 1, false));
		DataSourceMgr.getInstance().setDataSource("tx", dataSource);
		DatabaseQuery query = new DatabaseQuery("tx");
		query.doTransaction();
		query.doQuery("id", "SELECT CONNECTION_ID()");
		// KILL ends this session on the server, so the commit below fails on a dead connection.
		TestDB.sql("KILL " + query.getDataView("id").getField(0, 0));
		assertThrows(Exception.class, () -> query.doCommit(true));
		// If the failed commit did not give its connection back, this query would wait for a free
		// connection, and the test would fail after 5 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new DatabaseQuery("tx").doQuery("one", "SELECT 1"));
	}
}

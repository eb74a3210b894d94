/*
 * Builds test data flows as rows of the cs_dataflow tables and waits for the rows their steps
 * write to df_test. Each insert goes through the single save helper. setUp must run before flow or
 * step, because they use the lookup ids it stores.
 */
package com.cs.software.engine.dataflow;

import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: writes data flows into the cs_dataflow tables and waits for their rows.
 */
class FlowData {
	static final String WRITER = "com.cs.software.engine.dataflow.services.DataStoreWriter";

	static Long jobTypeId;
	static Long forkTypeId;

	/**
	 * Idempotent across test classes: the jobTypeId check makes the table and the lookups be
	 * created only once per JVM.
	 */
	static synchronized void setUp() throws Exception {
		TestDB.connect();
		if (jobTypeId == null) {
			TestDB.sql("CREATE TABLE IF NOT EXISTS df_test (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(50), FLOW VARCHAR(50), "
					+ "DF_USERID BIGINT, DF_DATETIME DATETIME, DF_PROCESSEDFLAG TINYINT(1))");
			jobTypeId = lookup("JOBTYPE", "Data Flow", "DF");
			forkTypeId = lookup("FORKTYPE", "Fork Join", "FJ");
		}
	}

	static Long lookup(String aGroup, String aName, String aValue) throws Exception {
		Long groupId = save("cs_setup_lookupgroup", "LOOKUPGROUPID", "GROUPNAME", aGroup);
		return save("cs_setup_lookup", "LOOKUPID", "LOOKUPGROUPID", groupId, "TYPENAME", aName, "TYPEVALUE", aValue);
	}

	/**
	 * The nanoTime suffix keeps flow names distinct between tests and runs.
	 */
	static String unique(String aName) {
		return aName + System.nanoTime();
	}

	static Long flow(String aName) throws Exception {
		return save("cs_dataflow", "DATAFLOWID", "DATAFLOWNAME", aName, "LOOKUPID_JOBTYPE", jobTypeId);
	}

	/**
	 * Adds a step; aParams are its service params as name, value pairs.
	 */
	static Long step(Long aFlowId, int aStep, int aPass, int aFail, String aClassName, Object... aParams) throws Exception {
		// Each step inserts its own class row, even when the class name repeats.
		Long classId = save("cs_setup_javaclass", "JAVACLASSID", "CLASSNAME", aClassName);
		Long serviceId = save("cs_dataflow_service", "DATAFLOWSERVICEID", "DATAFLOWID", aFlowId, "STEPNUMBER", aStep, "STEPNAME", "Step " + aStep,
				"JAVACLASSID_SERVICE", classId, "PASSGOTO", aPass, "FAILGOTO", aFail);
		// aParams must come in name, value pairs; an odd count fails on the last index.
		for (int i = 0; i < aParams.length; i += 2)
			save("cs_dataflow_serviceparam", "DATAFLOWSERVICEPARAMID", "DATAFLOWSERVICEID", serviceId, "PARAMNAME", aParams[i], "PARAMVALUE", aParams[i + 1]);
		return serviceId;
	}

	static Long save(String aTable, String aKey, Object... aValues) throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < aValues.length; i += 2)
			row.put((String) aValues[i], aValues[i + 1]);
		// The key is read back from the map afterwards, so this relies on SaveData putting the new
		// id into the row; user 1 saves every row.
		new DataStoreUtil().SaveData(aTable, row, 1L);
		return (Long) row.get(aKey);
	}

	/**
	 * Waits until the flow wrote aCount df_test rows, and its queue rows are gone; returns the names in id order.
	 */
	static String waitForRows(String aFlow, int aCount) throws Exception {
		// Polls up to 150 times 100 ms, about 15 s, before failing.
		for (int i = 0; i < 150; i++) {
			DataView rows = TestDB.query("SELECT NAME FROM df_test WHERE FLOW = ? ORDER BY ID", aFlow);
			// LIKE with the name as a prefix also covers child flows named name + suffix, as in
			// the fork test.
			DataView queue = TestDB.query("SELECT Q.DATAFLOWQUEUEID FROM cs_dataflow_queue Q INNER JOIN cs_dataflow D ON Q.DATAFLOWID = D.DATAFLOWID WHERE D.DATAFLOWNAME LIKE ?", aFlow + "%");
			// Finished means enough rows and no queued job left; with aCount 0 it only waits for
			// the queue to drain.
			if (rows.getRowCount() >= aCount && queue.getRowCount() == 0) {
				// Waits a little longer and reads again, so rows written after the check still
				// show up in the result.
				Thread.sleep(300);
				StringBuilder names = new StringBuilder();
				rows = TestDB.query("SELECT NAME FROM df_test WHERE FLOW = ? ORDER BY ID", aFlow);
				for (int r = 0; r < rows.getRowCount(); r++)
					names.append(r > 0 ? "," : "").append(rows.getFieldStr(r, "NAME"));
				return names.toString();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Flow " + aFlow + " did not finish");
	}
}

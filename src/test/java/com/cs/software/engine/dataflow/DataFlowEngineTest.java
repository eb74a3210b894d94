/*
 * Runs the data flow engine end to end against the test database. Each test writes a uniquely
 * named flow through FlowData, starts an engine on it, and polls the df_test rows the flow's
 * writer steps produce. Some tests then check the history and stats tables. Other tests drive the
 * queue transports, payload conversion, direct messages and argument checking. The class setup
 * must run first so that df_test and the lookup ids exist.
 */
package com.cs.software.engine.dataflow;

import static com.cs.software.engine.dataflow.FlowData.WRITER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cs.software.engine.DataFlowMessage;
import com.cs.software.engine.TestDB;
import com.cs.software.engine.dataflow.services.DataFlowWorker;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.queue.QueueTransport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataFlowEngineTest {

	@BeforeAll
	static void setUp() throws Exception {
		FlowData.setUp();
	}

	/**
	 * The fixed "-UserId 3" is what the history assertion on DF_USERID expects; extra arguments
	 * are appended after it.
	 */
	private static DataFlowEngine start(String aConfig, String... anArgs) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-ConfigDir", aConfig, "-UserId", "3"));
		args.addAll(Arrays.asList(anArgs));
		DataFlowEngine engine = new DataFlowEngine();
		engine.startEngine(args.toArray(new String[0]));
		return engine;
	}

	@Test
	void runsATwoStepFlowStoredInTheDatabase() throws Exception {
		String name = FlowData.unique("TwoStep");
		Long flowId = FlowData.flow(name);
		// The step arguments are the flow, the step number, the pass step and the fail step; a
		// goto of 0 means there is no next step. The pairs after the class name become service
		// params.
		Long first = FlowData.step(flowId, 1, 2, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "one");
		Long second = FlowData.step(flowId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "two");
		start(TestDB.CONFIG, "-DataFlow", name);

		assertEquals("one,two", FlowData.waitForRows(name, 2));
		// One history row per step, processed and passed, in the order the steps ran.
		DataView history = TestDB.query("SELECT DATAFLOWSERVICEID, DF_USERID FROM cs_dataflow_history WHERE DATAFLOWID = ? "
				+ "AND DF_PROCESSEDFLAG = 1 AND DF_PASEDFLAG = 1 ORDER BY DATAFLOWHISTORYID", flowId);
		assertEquals(2, history.getRowCount());
		assertEquals(first, history.getField(0, "DATAFLOWSERVICEID"));
		assertEquals(second, history.getField(1, "DATAFLOWSERVICEID"));
		assertEquals(3L, history.getField(1, "DF_USERID"));
		assertEquals(2, TestDB.query("SELECT * FROM cs_dataflow_stats WHERE DATAFLOWID = ? AND ENDDATE IS NOT NULL", flowId).getRowCount());
	}

	@Test
	void aFailedStepGoesOnAtItsFailStepAndStepZeroEndsTheFlow() throws Exception {
		String name = FlowData.unique("Fail");
		Long flowId = FlowData.flow(name);
		// Writing to a missing table fails step 1, so the job goes to its fail step 3 and skips
		// step 2. Step 3 passes to 0, which ends the flow, so step 4 never runs and only "failed"
		// is written.
		FlowData.step(flowId, 1, 2, 3, WRITER, "DS_TABLENAME", "no_such_table", "FLOW", name, "NAME", "bad");
		FlowData.step(flowId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "passed");
		FlowData.step(flowId, 3, 0, 4, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "failed");
		FlowData.step(flowId, 4, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "after end");
		start(TestDB.CONFIG, "-DataFlow", name);

		assertEquals("failed", FlowData.waitForRows(name, 1));
	}

	@Test
	void aStepTakesMessageParamsAndAnInactiveLastStepEndsTheFlow() throws Exception {
		String name = FlowData.unique("Inactive");
		Long flowId = FlowData.flow(name);
		// The value is a template; it resolves to the flow id carried in the message params, which
		// the assertion compares with flowId.
		FlowData.step(flowId, 1, 2, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "$P{__Data Flow ID}");
		Long inactive = FlowData.step(flowId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "inactive");
		// Only step 2 is deactivated, so the flow ends after step 1 and writes a single row.
		TestDB.sql("UPDATE cs_dataflow_service SET ACTIVEFLAG = 0 WHERE DATAFLOWSERVICEID = ?", inactive);
		start(TestDB.CONFIG, "-DataFlow", name);

		assertEquals(flowId.toString(), FlowData.waitForRows(name, 1));
	}

	@Test
	void aForkRunsEachChildFlowAndTheParentGoesOnOnceAfterAllOfThem() throws Exception {
		String name = FlowData.unique("Fork");
		Long parentId = FlowData.flow(name);
		Long forkStep = FlowData.step(parentId, 1, 2, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "fork");
		FlowData.step(parentId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "after");
		// Marks step 1 as a fork; the child flows to run are linked to it through cs_dataflow_fork
		// below.
		TestDB.sql("UPDATE cs_dataflow_service SET DATAFLOWFORK = 1, LOOKUPID_FORK = ? WHERE DATAFLOWSERVICEID = ?", FlowData.forkTypeId, forkStep);
		for (String child : new String[] { "A", "B", "C" }) {
			Long childId = FlowData.flow(name + child);
			FlowData.step(childId, 1, 2, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", child + "1");
			FlowData.step(childId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", child + "2");
			FlowData.save("cs_dataflow_fork", "DATAFLOWFORKID", "DATAFLOWSERVICEID", forkStep, "DATAFLOWID", childId);
		}
		start(TestDB.CONFIG, "-DataFlow", name);

		// The count is 8: 1 fork row, plus 3 children × 2 steps, plus 1 "after" row. Only the
		// first and last positions are fixed, because the child rows may interleave.
		String rows = FlowData.waitForRows(name, 8);
		assertEquals(8, rows.split(",").length, rows);
		assertEquals("fork", rows.split(",")[0]);
		assertEquals("after", rows.split(",")[7], rows);
	}

	@Test
	void runsThroughTheQueueTransportsAndStoresAJsonMapPayload() throws Exception {
		// Renames the worker key and replaces the MAXTHREADS entry with reader and writer
		// transport class names in a copy of the config. The engine then runs through
		// QueueTransport.
		String config = new String(Files.readAllBytes(Path.of(TestDB.CONFIG))).replace("\"WORKER_CLASSNAME\"", "\"READERSERVICE_CLASSNAME\"")
				.replace("\"MAXTHREADS\": \"4\"", "\"ReaderTRANSPORT_CLASSNAME\": \"com.cs.software.engine.queue.QueueTransport\", "
						+ "\"WriterTRANSPORT_CLASSNAME\": \"com.cs.software.engine.queue.QueueTransport\"");
		Path configFile = Files.writeString(Path.of("target/TransportConfig.json"), config);
		String name = FlowData.unique("Payload");
		// The single step names only its table; NAME and FLOW come from the JSON map payload.
		FlowData.step(FlowData.flow(name), 1, 0, 0, WRITER, "_TableName", "df_test");
		DataFlowEngine engine = start(configFile.toString(), "-DataFlow", name, "-Payload", "{\"NAME\":\"x\",\"FLOW\":\"" + name + "\"}");

		assertEquals("x", FlowData.waitForRows(name, 1));
		// An empty message counts as one error.
		engine.doMessage(new DataFlowMessage());
		assertEquals(1, engine.getTotalErrorNumber());
		engine.close();
		// Gives each transport thread up to 5 s to stop after close, then asserts that none is
		// left.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof QueueTransport)
				thread.join(5000);
		assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(QueueTransport.class::isInstance).count());
	}

	@Test
	void aTemplateFieldOfAPayloadThatCannotBeReadFailsTheConversion() throws Exception {
		DataFlowMessage msg = new DataFlowMessage();
		msg.setParam("NAME", "ann");
		msg.setParam("__Payload Type", "JSON Map");
		// The payload is cut-off JSON. $F{NAME} reads a message param and still converts, but
		// $D{CITY} needs the payload, so that conversion throws.
		msg.setParam("__Payload", "{\"CITY\":");
		DataFlowWorker worker = new DataFlowWorker();
		assertEquals("ann", worker.convertTemplateMessage(msg, "$F{NAME}", List.of("$F{NAME}")));
		assertThrows(Exception.class, () -> worker.convertTemplateMessage(msg, "$F{NAME} $D{CITY}", List.of("$F{NAME}", "$D{CITY}")));
	}

	@Test
	void aTableInfoPayloadIsSavedThroughItsTableRules() throws Exception {
		String name = FlowData.unique("TableInfo");
		FlowData.step(FlowData.flow(name), 1, 0, 0, WRITER);
		DataFlowEngine engine = start(TestDB.CONFIG);
		DataFlowMessage msg = new DataFlowMessage();
		msg.setCurrentDataFlow(name);
		// The message is handed straight to sendMessage instead of starting the flow with
		// "-DataFlow".
		msg.setCurrentStepNumber(-1);
		msg.setUserId(3L);
		msg.setParam("__Engine", engine);
		msg.setParam("__Payload Type", "Table Info");
		// The Table Info payload names the table, its key and duplicate field, and an update ("U")
		// of the dataMap values.
		msg.setParam("__Payload", "{\"tableName\":\"df_test\",\"primaryKey\":\"ID\",\"duplicateFields\":\"FLOW\","
				+ "\"schemaDataConfig\":{\"crud\":\"U\",\"dataMap\":{\"NAME\":\"saved\",\"FLOW\":\"" + name + "\"}}}");
		engine.sendMessage(msg);

		assertEquals("saved", FlowData.waitForRows(name, 1));
	}

	@Test
	void anUnknownArgumentOrAMissingConfigStopsTheEngine() throws Exception {
		// An unknown argument, a missing config file, and a config whose engine name no longer
		// matches "Data Flow Engine" each make startEngine throw.
		assertThrows(Exception.class, () -> start(TestDB.CONFIG, "-Bogus", "1"));
		assertThrows(Exception.class, () -> start("target/no-such-config.json"));
		Path otherEngine = Files.writeString(Path.of("target/OtherEngineConfig.json"),
				new String(Files.readAllBytes(Path.of(TestDB.CONFIG))).replace("Data Flow Engine", "Other Engine"));
		assertThrows(Exception.class, () -> start(otherEngine.toString()));
	}
}

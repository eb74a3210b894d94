/*
 * Tests step timers. A timer is put on step 1 of a flow and the flow is run. The tests then follow
 * its row in cs_dataflow_timer and the rows the pass or fail step writes. A waiting job resumes at
 * its pass or fail step. A timer on the last step ends the flow. A timer of an already finished
 * step only deletes its row. A timer can also be cleared by id.
 */
package com.cs.software.engine.dataflow;

import static com.cs.software.engine.dataflow.FlowData.WRITER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cs.software.engine.TestDB;
import com.cs.software.engine.timer.TimerMessage;
import com.cs.software.engine.timer.TimerQueue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimerTest {

	@BeforeAll
	static void setUp() throws Exception {
		FlowData.setUp();
	}

	/**
	 * Step 1 gets a timer of value 2 whose TIMERPASSFLAG decides whether the job goes on at step 2
	 * ("pass") or step 3 ("fail").
	 */
	private static String timerFlow(String aStepClass, boolean aTimerPass) throws Exception {
		String name = FlowData.unique("Timer");
		Long flowId = FlowData.flow(name);
		Long stepId = FlowData.step(flowId, 1, 2, 3, aStepClass, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "first");
		FlowData.step(flowId, 2, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "pass");
		FlowData.step(flowId, 3, 0, 0, WRITER, "DS_TABLENAME", "df_test", "FLOW", name, "NAME", "fail");
		TestDB.sql("UPDATE cs_dataflow_service SET LOOKUPID_TIMERDURATION = ?, TIMERVALUE = 2, TIMERPASSFLAG = ? WHERE DATAFLOWSERVICEID = ?",
				FlowData.jobTypeId, aTimerPass, stepId);
		new DataFlowEngine().startEngine(new String[] { "-ConfigDir", TestDB.CONFIG, "-DataFlow", name });
		return name;
	}

	/**
	 * Counts the timers of queue entries that appear in the flow's history.
	 */
	private static int timerRows(String aFlow) throws Exception {
		return TestDB.query("SELECT * FROM cs_dataflow_timer WHERE DATAFLOWQUEUEID IN (SELECT H.DATAFLOWQUEUEID FROM cs_dataflow_history H "
				+ "INNER JOIN cs_dataflow D ON H.DATAFLOWID = D.DATAFLOWID WHERE D.DATAFLOWNAME = ?)", aFlow).getRowCount();
	}

	@Test
	void theTimerContinuesAWaitingJobWithItsPassStatus() throws Exception {
		String passName = timerFlow(WaitingService.class.getName(), true);
		String failName = timerFlow(WaitingService.class.getName(), false);
		// Waits up to about 1.5 s for the timer row to appear.
		for (int i = 0; i < 15 && timerRows(passName) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, timerRows(passName));
		// While the timer runs, WaitingService keeps the job waiting, so nothing is written yet.
		assertEquals(0, TestDB.query("SELECT * FROM df_test WHERE FLOW = ?", passName).getRowCount());

		// Once the timer fires, the pass flow continues at step 2 and the fail flow at step 3.
		assertEquals("pass", FlowData.waitForRows(passName, 1));
		assertEquals("fail", FlowData.waitForRows(failName, 1));
		// The timer row is deleted after it fires.
		assertEquals(0, timerRows(passName));
	}

	@Test
	void aTimerOnTheLastStepEndsTheFlow() throws Exception {
		String name = FlowData.unique("TimerEnd");
		Long stepId = FlowData.step(FlowData.flow(name), 1, 0, 0, WaitingService.class.getName());
		TestDB.sql("UPDATE cs_dataflow_service SET LOOKUPID_TIMERDURATION = ?, TIMERVALUE = 1, TIMERPASSFLAG = 1 WHERE DATAFLOWSERVICEID = ?",
				FlowData.jobTypeId, stepId);
		new DataFlowEngine().startEngine(new String[] { "-ConfigDir", TestDB.CONFIG, "-DataFlow", name });
		for (int i = 0; i < 15 && timerRows(name) == 0; i++)
			Thread.sleep(100);

		// With a count of 0 this only waits until the queue is empty; the history must then show
		// the single step as processed and passed.
		FlowData.waitForRows(name, 0);
		assertEquals(1, TestDB.query("SELECT * FROM cs_dataflow_history WHERE DATAFLOWSERVICEID = ? AND DF_PROCESSEDFLAG = 1 AND DF_PASEDFLAG = 1",
				stepId).getRowCount());
	}

	@Test
	void aTimerOfAStepThatCompletedOnlyRemovesItsRow() throws Exception {
		// The writer completes step 1 itself, so the flow finishes while its timer row still
		// exists.
		String name = timerFlow(WRITER, false);
		assertEquals("first,pass", FlowData.waitForRows(name, 2));
		assertEquals(1, timerRows(name));
		// Sleeps past the 2-second timer; the flow's rows stay the same and only the timer row
		// goes away.
		Thread.sleep(2500);
		assertEquals("first,pass", FlowData.waitForRows(name, 2));
		assertEquals(0, timerRows(name));
	}

	@Test
	void clearTimerEventCancelsATimerAndRemovesItsRow() throws Exception {
		// Queue and service ids of -1 and an end 60 s ahead keep this timer from firing during the
		// test.
		TimerMessage timer = new TimerMessage("Data Flow", TimerTaskDataFlow.class.getName(), 1L);
		timer.setDataFlowQueueId(-1L);
		timer.setParam("DATAFLOWSERVICEID", -1L);
		timer.setStartDate(new Date());
		timer.setEndDate(new Date(System.currentTimeMillis() + 60000));
		TimerQueue timerQueue = new TimerQueue();
		Long timerId = timerQueue.addTimerEvent(timer);
		assertEquals(1, TestDB.query("SELECT * FROM cs_dataflow_timer WHERE TIMERID = ?", timerId).getRowCount());

		// A new TimerQueue clears the timer by id alone.
		new TimerQueue().clearTimerEvent(timerId);
		assertEquals(0, TestDB.query("SELECT * FROM cs_dataflow_timer WHERE TIMERID = ?", timerId).getRowCount());
	}
}

/*
 * When its timer fires, it reloads the job's queue row, rebuilds a DataFlowMessage from the timer
 * and that row, and sends it through the engine stored under the timer's __Engine parameter.
 */
package com.cs.software.engine.dataflow;

import com.cs.software.api.EngineIntf;
import com.cs.software.engine.DataFlowMessage;
import com.cs.software.engine.timer.TimerMessage;
import com.cs.software.engine.timer.TimerTaskBase;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The timer of a data flow step: when it runs and the job still waits at that step, the job continues
 * with the timer's pass status (TIMERPASSFLAG). Either way the timer row is removed.
 */
public class TimerTaskDataFlow extends TimerTaskBase {
	private static Logger cat = LoggerFactory.getLogger(TimerTaskDataFlow.class.getName());

	@Override
	public void run() {
		TimerMessage timer = getTimerMessage();
		try {
			DataFlowQueue dataFlowQueue = new DataFlowQueue();
			Map<String, Object> jobData = dataFlowQueue.loadDataFlowQueue(timer.getDataFlowQueueId().toString());
			// A missing row, an already processed job or a job now at another service means the
			// timer no longer applies, so nothing is sent.
			if (jobData != null && !Boolean.TRUE.equals(jobData.get("DF_PROCESSEDFLAG"))
					&& jobData.get("DATAFLOWSERVICEID").equals(timer.getParam("DATAFLOWSERVICEID"))) {
				// Only Boolean.TRUE passes; a null approval continues the job as failed.
				boolean pass = Boolean.TRUE.equals(timer.getForcedWorkflowApproval());
				DataFlowMessage msg = new DataFlowMessage();
				msg.setParams(timer.getParams());
				msg.setUserId(timer.getUserId());
				msg.setCurrentDataFlow(timer.getCurrentDataFlow());
				msg.setCurrentService(timer.getCurrentService());
				msg.setJobIdentifier(timer.getJobIdentifier());
				msg.setJobIdentifierParent((String) jobData.get("JOBIDENTIFIER_PARENT"));
				msg.setDataFlowQueueId(timer.getDataFlowQueueId().toString());
				// The step comes from the queue row, so the job resumes at the step it is waiting
				// on.
				msg.setCurrentStepNumber((Integer) jobData.get("STEPNUMBER"));
				msg.setCurrentServicePass(pass);
				msg.setPassedStatus(pass);
				cat.info(new StringBuilder("Timer ").append(timerId).append(" continues job ").append(timer.getJobIdentifier())
						.append(pass ? " as passed" : " as failed").toString());
				((EngineIntf) timer.getParam("__Engine")).sendMessage(msg);
			}
			// Runs whether or not the job continued; if an earlier call throws, the catch only
			// logs and the timer row is not removed.
			removeTaskFromDatabase(timer.getUserId());
			cleanUp();
		} catch (Exception e) {
			cat.error("Timer task failed: " + e.getMessage(), e);
		}
	}
}

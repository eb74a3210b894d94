package com.cs.software.engine.timer;

import com.cs.software.api.TimerTaskIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.util.ClassCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs timer tasks at the end dates of their timer messages. Each timer is recorded as a
 * cs_dataflow_timer row whose id is the timer id.
 */
public class TimerQueue {
	private static Logger cat = LoggerFactory.getLogger(TimerQueue.class.getName());

	private static final int DEF_ERROR_CODE = -9119;

	private static final Timer timer = new Timer("TimerQueue", true);
	private static final Map<Long, TimerTaskIntf> timerTasks = new ConcurrentHashMap<Long, TimerTaskIntf>();

	private ClassCache classCache;

	/**
	 * Creates the task class the message names, records the timer and schedules the task at the end date.
	 *
	 * @param aTimerMessage the timer message
	 * @return Long the timer id
	 * @throws Exception if the task cannot be created or recorded
	 */
	public Long addTimerEvent(TimerMessage aTimerMessage) throws Exception {
		if (classCache == null)
			classCache = new ClassCache();
		TimerTaskIntf task = (TimerTaskIntf) classCache.generateObject(aTimerMessage.getTimerTaskClassName());
		if (task == null)
			throw new Exception("Timer task not created: " + aTimerMessage.getTimerTaskClassName());

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("TIMER_MESSAGE", aTimerMessage);
		data.put("TIMERNAME", aTimerMessage.getTimerName());
		data.put("CLASSNAME", aTimerMessage.getTimerTaskClassName());
		data.put("DATAFLOWQUEUEID", aTimerMessage.getDataFlowQueueId());
		data.put("DATAFLOWSERVICEID", aTimerMessage.getParam("DATAFLOWSERVICEID"));
		data.put("JOBIDENTIFIER", aTimerMessage.getJobIdentifier());
		data.put("STARTDATE", aTimerMessage.getStartDate());
		data.put("ENDDATE", aTimerMessage.getEndDate());
		data.put("REPEATINTERVAL", aTimerMessage.getRepeatInterval());
		task.init(data);
		task.saveTaskToDatabase(aTimerMessage.getUserId());

		timerTasks.put(task.getTimerId(), task);
		if (aTimerMessage.getRepeatInterval() > 0)
			timer.schedule((TimerTask) task, aTimerMessage.getEndDate(), aTimerMessage.getRepeatInterval());
		else
			timer.schedule((TimerTask) task, aTimerMessage.getEndDate());
		cat.info(new StringBuilder("Timer ").append(task.getTimerId()).append(" set for ").append(aTimerMessage.getEndDate()).toString());
		return task.getTimerId();
	}

	/**
	 * Cancels a timer that has not run yet and removes its row.
	 *
	 * @param aTimerId the timer id
	 * @throws Exception if the row cannot be removed
	 */
	public void clearTimerEvent(Long aTimerId) throws Exception {
		TimerTaskIntf task = timerTasks.remove(aTimerId);
		if (task == null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("TIMERID", aTimerId);
			data.put("_DeleteRecord", Boolean.TRUE);
			DataStoreUtil dataStore = new DataStoreUtil();
			dataStore.setDataStorePoolName(Variables.DS_MYSQL);
			dataStore.SaveData("cs_dataflow_timer", data, null);
		} else if (((TimerTask) task).cancel()) {
			task.removeTaskFromDatabase(task.getTimerMessage().getUserId());
			task.cleanUp();
		}
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

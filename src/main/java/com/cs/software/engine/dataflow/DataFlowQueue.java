package com.cs.software.engine.dataflow;

import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a data flow job keeps while it runs: its queue row (current step and status), a history row for
 * each change of status and a stats row for each service run.
 * A job is complete when its queue row is processed; the sub tasks of a fork are complete when each
 * flow of the fork has finished (its queue row is kept with step 0 until then).
 */
public class DataFlowQueue {
	private static final int DEF_ERROR_CODE = -9119;

	private static final String QUEUE_TABLE = "cs_dataflow_queue";
	private static final String HISTORY_TABLE = "cs_dataflow_history";
	private static final String STATS_TABLE = "cs_dataflow_stats";

	private static final String QueueSelectSql = "SELECT Q.*, D.DATAFLOWNAME FROM cs_dataflow_queue Q "
			+ "INNER JOIN cs_dataflow D ON Q.DATAFLOWID = D.DATAFLOWID ";
	private static final String QueueByIdRefName = "DataFlowQueueById";
	private static final String QueueByIdSql = QueueSelectSql + "WHERE Q.DATAFLOWQUEUEID = ?";
	private static final String QueueByJobRefName = "DataFlowQueueByJob";
	private static final String QueueByJobSql = QueueSelectSql + "WHERE Q.JOBIDENTIFIER = ? ORDER BY Q.DATAFLOWQUEUEID DESC";
	private static final String SubTaskFinishSql = "UPDATE cs_dataflow_queue SET STEPNUMBER = 0 WHERE DATAFLOWQUEUEID = ?";
	private static final String SubTaskOpenRefName = "DataFlowQueueSubTaskOpen";
	private static final String SubTaskOpenSql = "SELECT (SELECT COUNT(*) FROM cs_dataflow_fork WHERE DATAFLOWSERVICEID = "
			+ "(SELECT DATAFLOWSERVICEID_PARENT FROM cs_dataflow_queue WHERE DATAFLOWQUEUEID = ?)) - "
			+ "(SELECT COUNT(*) FROM cs_dataflow_queue WHERE JOBIDENTIFIER_PARENT = ? AND STEPNUMBER = 0)";
	private static final String QueueDeleteSql = "DELETE FROM cs_dataflow_queue WHERE DATAFLOWQUEUEID = ?";
	private static final String SubTaskDeleteSql = "DELETE FROM cs_dataflow_queue WHERE JOBIDENTIFIER_PARENT = ?";
	private static final String QueueFinishSql = "UPDATE cs_dataflow_queue SET THREADID = ? WHERE DATAFLOWQUEUEID = ?";

	private DataStoreUtil dataStore;
	private Long userId;
	private Long currentDataFlowQueueId;
	private Long statsId;
	private String taskJobIdentifier;
	private Map<String, Object> task;
	private String subTaskParent;
	private boolean subTasksComplete;

	public DataFlowQueue() {
		dataStore = new DataStoreUtil();
		dataStore.setDataStorePoolName(Variables.DS_MYSQL);
	}

	public void setUserId(Long anUserId) {
		userId = anUserId;
	}

	/**
	 * Inserts or updates the job's queue row; its id becomes the current queue id.
	 *
	 * @param aJobData the queue row, DATAFLOWQUEUEID is set on insert
	 */
	public void updateDataFlowQueues(Map<String, Object> aJobData) throws Exception {
		dataStore.SaveData(QUEUE_TABLE, aJobData, userId);
		currentDataFlowQueueId = (Long) aJobData.get("DATAFLOWQUEUEID");
	}

	/**
	 * Adds a history row with the job's current status.
	 */
	public void updateDataFlowHistory(Map<String, Object> aJobData) throws Exception {
		Map<String, Object> history = new HashMap<String, Object>(aJobData);
		history.remove("DATAFLOWHISTORYID");
		history.put("HISTORYDATE", new Date());
		dataStore.SaveData(HISTORY_TABLE, history, userId);
	}

	/**
	 * Records the start (a new stats row) or the end (its end date and error) of a service run.
	 *
	 * @param aJobData the job's queue row
	 * @param anEnd false at the start of the run, true at its end
	 * @param anErrorMsg the error of the run, null if none
	 */
	public void updateDataFlowStats(Map<String, Object> aJobData, boolean anEnd, String anErrorMsg) throws Exception {
		Map<String, Object> stats = new HashMap<String, Object>();
		if (anEnd) {
			stats.put("DATAFLOWSTATSID", statsId);
			stats.put("ENDDATE", new Date());
			stats.put("ERRORMESSAGE", anErrorMsg);
		} else {
			stats.put("DATAFLOWQUEUEID", aJobData.get("DATAFLOWQUEUEID"));
			stats.put("DATAFLOWID", aJobData.get("DATAFLOWID"));
			stats.put("DATAFLOWSERVICEID", aJobData.get("DATAFLOWSERVICEID"));
			stats.put("JAVACLASSID_SERVICE", aJobData.get("JAVACLASSID_SERVICE"));
			stats.put("THREADID", aJobData.get("THREADID"));
			stats.put("STARTDATE", new Date());
		}
		dataStore.SaveData(STATS_TABLE, stats, userId);
		statsId = (Long) stats.get("DATAFLOWSTATSID");
	}

	public Long getCurrentDataFlowQueueId() {
		return currentDataFlowQueueId;
	}

	/**
	 * Loads a queue row by its id, which becomes the current queue id.
	 *
	 * @param aDataFlowQueueId the queue id
	 * @return Map the row (with the DATAFLOWNAME of its flow), null if the job is no longer queued
	 */
	public Map<String, Object> loadDataFlowQueue(String aDataFlowQueueId) throws Exception {
		currentDataFlowQueueId = new Long(aDataFlowQueueId);
		List<Object> params = new ArrayList<Object>();
		params.add(currentDataFlowQueueId);
		return getFirstRow(QueueByIdRefName, QueueByIdSql, params);
	}

	/**
	 * Loads the queue row of a job; the completion check is then about that job.
	 *
	 * @param aJobIdentifier the job identifier
	 */
	public void loadDataFlowQueueTask(String aJobIdentifier) throws Exception {
		List<Object> params = new ArrayList<Object>();
		params.add(aJobIdentifier);
		taskJobIdentifier = aJobIdentifier;
		task = getFirstRow(QueueByJobRefName, QueueByJobSql, params);
		subTaskParent = null;
	}

	/**
	 * Selects the sub tasks of a fork, the jobs started with that parent identifier; the completion check is then about them.
	 *
	 * @param aJobIdentifierParent the parent identifier of the sub tasks
	 */
	public void loadDataFlowQueueSubTask(String aJobIdentifierParent) {
		subTaskParent = aJobIdentifierParent;
		subTasksComplete = false;
	}

	/**
	 * @return Map the queue row of the job loaded by loadDataFlowQueueTask, null if it has none
	 */
	public Map<String, Object> getTask(String aJobIdentifier) {
		return aJobIdentifier.equals(taskJobIdentifier) ? task : null;
	}

	/**
	 * Tells if the loaded job is complete (its queue row is processed), or, after loadDataFlowQueueSubTask, if the
	 * sub tasks are: the current job, a sub task that finished, is marked finished (step 0), and they are complete when
	 * every flow of their fork has finished. Within the JVM only one finishing sub task sees them complete.
	 *
	 * @param aJobProcessType the job's process type
	 * @return boolean
	 */
	public boolean isDataFlowTaskComplete(String aJobProcessType) throws Exception {
		if (subTaskParent == null)
			return task == null || Boolean.TRUE.equals(task.get("DF_PROCESSEDFLAG"));
		synchronized (DataFlowQueue.class) {
			List<Object> params = new ArrayList<Object>();
			params.add(currentDataFlowQueueId);
			dataStore.doSql(SubTaskFinishSql, params);
			params.add(subTaskParent);
			DataView view = dataStore.getData(SubTaskOpenRefName, SubTaskOpenSql, params);
			subTasksComplete = ((Number) view.getField(0, 0)).longValue() <= 0;
			return subTasksComplete;
		}
	}

	/**
	 * Removes the queue rows of a finished job, its history stays: the current job's row, or the rows of the sub tasks
	 * when they are complete. A finished sub task of a fork that is not complete stays queued until the fork completes.
	 *
	 * @param aFinished true when the job has finished
	 */
	public void deleteDataFlowQueues(boolean aFinished) throws Exception {
		List<Object> params = new ArrayList<Object>();
		if (!aFinished || (subTaskParent != null && !subTasksComplete))
			return;
		if (subTaskParent != null) {
			params.add(subTaskParent);
			dataStore.doSql(SubTaskDeleteSql, params);
		} else if (currentDataFlowQueueId != null) {
			params.add(currentDataFlowQueueId);
			dataStore.doSql(QueueDeleteSql, params);
		}
	}

	/**
	 * Marks a waiting job as taken over by a thread, which continues it.
	 *
	 * @param aDataFlowQueueId the job's queue id
	 * @param aThreadName the thread
	 */
	public void finishDataFlowQueue(Long aDataFlowQueueId, String aThreadName) throws Exception {
		List<Object> params = new ArrayList<Object>();
		params.add(aThreadName);
		params.add(aDataFlowQueueId);
		dataStore.doSql(QueueFinishSql, params);
	}

	private Map<String, Object> getFirstRow(String aRefName, String aSql, List<Object> aParams) throws Exception {
		DataView view = dataStore.getData(aRefName, aSql, aParams);
		return view.getRowCount() == 0 ? null : view.getDataMap(0);
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

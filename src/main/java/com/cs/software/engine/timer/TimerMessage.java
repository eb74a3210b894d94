package com.cs.software.engine.timer;

import com.cs.software.engine.Message;

import java.util.Date;

/**
 * The message of a timer: the timer task class to run at the end date, and the job it belongs to.
 */
public class TimerMessage extends Message {
	private static final long serialVersionUID = -4723620364137049652L;

	private String timerName;
	private String timerTaskClassName;
	private Long dataFlowQueueId;
	private Boolean forcedWorkflowApproval;
	private Date startDate;
	private Date endDate;
	private long repeatInterval;

	/**
	 * @param aName name of the timer
	 * @param aTimerTaskClassName class of the TimerTaskIntf to run
	 * @param anUserId user the timer runs for
	 */
	public TimerMessage(String aName, String aTimerTaskClassName, Long anUserId) {
		super();
		timerName = aName;
		timerTaskClassName = aTimerTaskClassName;
		setUserId(anUserId);
	}

	public String getTimerName() {
		return timerName;
	}

	public String getTimerTaskClassName() {
		return timerTaskClassName;
	}

	public Long getDataFlowQueueId() {
		return dataFlowQueueId;
	}

	public void setDataFlowQueueId(Long anId) {
		dataFlowQueueId = anId;
	}

	/** Pass status given to the waiting step when the timer runs. */
	public Boolean getForcedWorkflowApproval() {
		return forcedWorkflowApproval;
	}

	public void setForcedWorkflowApproval(Boolean aFlag) {
		forcedWorkflowApproval = aFlag;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date aDate) {
		startDate = aDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date aDate) {
		endDate = aDate;
	}

	/** Milliseconds between runs, 0 to run once. */
	public long getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(long anInterval) {
		repeatInterval = anInterval;
	}
}

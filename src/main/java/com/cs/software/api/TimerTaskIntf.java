package com.cs.software.api;

import com.cs.software.engine.timer.TimerMessage;

import java.util.Map;

/**
 * A task run by the timer queue at the end date of its timer message.
 */
public interface TimerTaskIntf {
	public void init(Map<String, Object> aData) throws Exception;
	public TimerMessage getTimerMessage();
	public Long getTimerId();
	public void setTimerId(Long aTimerId);
	public void saveTaskToDatabase(Long anUserId) throws Exception;
	public void removeTaskFromDatabase(Long anUserId) throws Exception;
	public void cleanUp() throws Exception;
}

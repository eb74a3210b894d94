/*
 * Declares the state a message carries between services: timing, the prior and current data flow,
 * service and step, pass and completion flags, error code and text, job identifiers, the parent
 * flow it was started from, and a map of parameters.
 */
package com.cs.software.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A message carries a job through the services of a data flow: its state, its route and its parameters.
 */
public interface MessageIntf extends Serializable {
	public String getUniqueId();
	public long getStartTime();
	public long getEndTime();
	public long getTotalTime();
	public long getLastActivityTime();
	public void setLastActivityTime();

	public int getEventType();
	public void setEventType(int aType);
	public Long getUserId();
	public void setUserId(Long anUserId);

	public String getPriorDataFlow();
	public void setPriorDataFlow(String aName);
	public String getPriorService();
	public void setPriorService(String aServiceName);
	public boolean isPriorServicePass();
	public void setPriorServicePass(boolean aFlag);
	public int getPriorStepNumber();
	public void setPriorStepNumber(int aStepNumber);

	/**
	 * The parameters also carry framework objects: DataFlowEngine stores itself under __Engine and
	 * a JSON payload under __Payload, and TimerTaskDataFlow reads __Engine back to send the job
	 * on.
	 */
	public Object getParam(String aKey);
	public void setParam(String aKey, Object aKeyValue);
	public Map<String, Object> getParams();
	public void setParams(Map<String, Object> aParams);
	public List<String> getParamList();

	public String getCurrentDataFlow();
	public void setCurrentDataFlow(String aName);
	public String getCurrentService();
	public void setCurrentService(String aServiceName);
	public void setCurrent(String aCurrentDataFlow, String aServiceName, int aStepNumber, int aPassStepNumber,
			int aFailStepNumber, String aJobType, String aJobIdentifier);
	public boolean isCurrentServicePass();
	public void setCurrentServicePass(boolean aFlag);
	public boolean isMessageComplete();
	public void setMessageComplete(boolean aFlag);

	public int getErrorCode();
	public void setErrorCode(int aCode);
	public String getErrorMessage();
	public void setErrorMessage(String aMsg);

	/**
	 * After DataFlowMessage.resetMessage the job identifier equals the unique id and the parent is
	 * null; for the sub tasks of a fork, DataFlowQueue finds and deletes queue rows by this parent
	 * identifier.
	 */
	public String getJobIdentifier();
	public void setJobIdentifier(String aJobIdentifier);
	public String getJobIdentifierParent();
	public void setJobIdentifierParent(String aJobIdentifier);
	public String getJobType();
	public void setJobType(String aType);

	/**
	 * A step number of -1 marks a job that has run no step yet, as both DataFlowEngine and
	 * resetMessage set it.
	 */
	public int getCurrentStepNumber();
	public void setCurrentStepNumber(int aStepNumber);
	public int getNextStatusStepNumber(boolean aFlag);
	public int getNextStatusStepNumber();
	public void setNextStatusStepNumber(boolean aFlag, int aStepNumber);

	public String getDataFlowParent();
	public void setDataFlowParent(String aName);
	public String getDataFlowParentService();
	public void setDataFlowParentService(String aServiceName);
	public String getDataFlowParentStepNumber();
	public void setDataFlowParentStepNumber(String aStepNumber);
	public boolean getDataFlowParentStatus();
	public void setDataFlowParentStatus(boolean aStatus);

	public void setRoute(boolean aStatus, String aRoute);
	public String getRoute();
}

package com.cs.software.engine;

import com.cs.software.api.MessageIntf;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Msg class used for all communications between Engine and Orchestrator.
 * 
 */
public class Message implements MessageIntf {
	@JsonIgnore
	private final static int DEF_ERROR_CODE = -9119;
	private final static long serialVersionUID = -2740970817988154121L;
	// Generic message with no control instructions or data inputs
	public final static int MESSAGE_DATA = 0;
	// Message with control instruction, service name, and data inputs
	public final static int MESSAGE_CONTROL_SHUTDOWN = -1;
	public final static int MESSAGE_CONTROL_PROCESSSTART = -2;
	public final static int MESSAGE_CONTROL_PROCESSEND = -3;
	public final static int MESSAGE_HB = -4;
	public final static int MESSAGE_GET = -5;
	public final static int MESSAGE_INIT = -6;

	// Engine types
	public final static int ENGINE_DATAFLOW = 0;
	public final static int ENGINE_KAFKA_CONSUMER = 1;
	
	public final static int TOTAL_ENGINES = 2;

	/**
	 * Indexed by the ENGINE_ constants, so order must match them and the length must equal
	 * TOTAL_ENGINES.
	 */
	public final static String[] ENGINE_TYPE_MSG = { "Data Flow Engine", "Kafka Consumer Engine" };

	// Message Processing status
	public final static int PROCESSING_STATUS_WAIT = 0;
	public final static int PROCESSING_STATUS_START = 1;
	public final static int PROCESSING_STATUS_RUNNING = 2;
	public final static int PROCESSING_STATUS_COMPLETE = 3;

	// Message parameters
	public final static String PARAM_PARENT_DATAFLOW = "__P_DATAFLOW";
	public final static String PARAM_PARENT_SERVICE = "__P_SERVICE";
	public final static String PARAM_PARENT_STEPNUMBER = "__P_STEPNUMBER";
	public final static String PARAM_PARENT_STATUS = "__P_STATUS";

	public final static String PARAM_ROUTE_PASS = "__ROUTE_PASS";
	public final static String PARAM_ROUTE_FAIL = "__ROUTE_FAIL";
	
	public final static String ROUTE_INPROCESS = "INPROCESS";
	public final static String ROUTE_MESSAGE = "MESSAGE";

	// Unique id for Message
	private String uniqueId = new UID().toString();
	// Start time initialized at object instance creation which should correlate
	// with message creation
	private long startTime;
	// End time, set when the message is marked complete
	private long endTime;
	// Time of last activity
	private long lastActivityTime;

	// Type of Message
	private int eventType;
	// Name of Data Flow generating this Message
	private String priorDataFlow;
	// Name of Service generating this Message
	private String priorService;
	// Stores state of previous Service
	private boolean priorServiceStatus;
	// Boolean if message complete or needs more processing
	private boolean completeMsg;
	// Name of current Data Flow
	private String currentDataFlow;
	// Name of current Service
	private String currentService;
	// Stores state of current Service
	private boolean currentServiceStatus;

	// Error Code
	private int errorCode;
	// Error Message
	private String errorMessage;

	// Type of Job associated with this message, Job Paramenter or Job Scheduled
	private String jobType;
	// Unique Identifier for job generating event e.g. jobName:jobId
	private String jobIdentifier;
	// Parent Unique Identifier for job generating event e.g. jobName:jobId
	private String jobIdentifierParent;

	// Parameters
	private Map<String, Object> params;
	
    // 	Current user
	private Long userId;

	// Step number of the prior service
	private int priorStepNumber;
	// Step number of the current service
	private int currentStepNumber;
	// Next step number when the current service passes
	private int currentPassedStepNumber;
	// Next step number when the current service fails
	private int currentFailedStepNumber;

	public Message() {
		// Field initializers run before the constructor body, so uniqueId is already set here.
		jobIdentifier = uniqueId;
		// initialize the start time on instance creation ~ Message creation time
		startTime = System.currentTimeMillis();
		lastActivityTime = startTime;

		params = new HashMap<String, Object>();

	}

	/**
	 * Message constructor using another message
	 * 
	 * @param aSrcMsg
	 *            - Source message to be copied
	 * @param aForward
	 *            - if true then this message is forwarded non lookback
	 *            pattern
	 */
	@JsonIgnore
	public Message(final MessageIntf aSrcMsg, final boolean aForward) {
		// This is a generated message, so it keeps its own unique id
		jobIdentifier = aSrcMsg.getJobIdentifier();
		// initialize the start time on instance creation ~ Message creation time
		startTime = System.currentTimeMillis();
		lastActivityTime = startTime;

		params = new HashMap<String, Object>();

		setEventType(aSrcMsg.getEventType());
		setUserId(aSrcMsg.getUserId());
		// Forwarding makes the source's current service the prior one here. The current fields
		// stay at their defaults (null, 0, false) until setCurrent is called.
		if (aForward) {
			setPriorDataFlow(aSrcMsg.getCurrentDataFlow());
			setPriorService(aSrcMsg.getCurrentService());
			setPriorStepNumber(aSrcMsg.getCurrentStepNumber());
			setPriorServicePass(aSrcMsg.isCurrentServicePass());

		} else {
			setPriorDataFlow(aSrcMsg.getPriorDataFlow());
			setPriorService(aSrcMsg.getPriorService());
			setPriorStepNumber(aSrcMsg.getPriorStepNumber());
			setPriorServicePass(aSrcMsg.isPriorServicePass());

			setCurrentDataFlow(aSrcMsg.getCurrentDataFlow());
			setCurrentService(aSrcMsg.getCurrentService());
			setCurrentStepNumber(aSrcMsg.getCurrentStepNumber());
			setNextStatusStepNumber(true, aSrcMsg.getNextStatusStepNumber(true));
			setNextStatusStepNumber(false, aSrcMsg.getNextStatusStepNumber(false));
			setCurrentServicePass(aSrcMsg.isCurrentServicePass());

		}
		// Merges into the new map, so this message has its own map but shares the value objects
		// with the source.
		setParams(aSrcMsg.getParams());
	}

	@Override
	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long aTime) {
		startTime = aTime;
	}

	@Override
	public long getLastActivityTime() {
		return lastActivityTime;
	}

	/**
	 * Set last activity time on message to current time
	 */
	@Override
	public void setLastActivityTime() {
		lastActivityTime = System.currentTimeMillis();
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long aTime) {
		endTime = aTime;
	}

	@Override
	@JsonIgnore
	public long getTotalTime() {
		return (endTime - startTime);

	}

	@Override
	public int getEventType() {
		return eventType;
	}

	@Override
	public void setEventType(int aType) {
		eventType = aType;
	}

	@Override
	public Long getUserId() {
		return userId;
	}

	@Override
	public void setUserId(Long anUserId) {
		userId = anUserId;
	}

	@Override
	public String getPriorDataFlow() {
		return priorDataFlow;
	}

	@Override
	public void setPriorDataFlow(String aName) {
		priorDataFlow = aName;
	}

	@Override
	public String getPriorService() {
		return priorService;
	}

	@Override
	public void setPriorService(String aServiceName) {
		priorService = aServiceName;
	}

	@Override
	public boolean isPriorServicePass() {
		return priorServiceStatus;
	}

	@Override
	public void setPriorServicePass(boolean aFlag) {
		priorServiceStatus = aFlag;
	}

	@Override
	@JsonIgnore
	public Object getParam(String aKey) {
		return params.get(aKey);
	}

	@Override
	@JsonIgnore
	public void setParam(String aKey, Object aKeyValue) {
		params.put(aKey, aKeyValue);
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public void setParams(Map<String, Object> aParams) {
		params.putAll(aParams);
	}

	@Override
	@JsonIgnore
	public List<String> getParamList() {
		List<String> paramList = new ArrayList<String>();
		for (String key : params.keySet()) {
			paramList.add(key);
		}
		return paramList;
	}

	@Override
	public String getCurrentDataFlow() {
		return currentDataFlow;
	}

	@Override
	public void setCurrentDataFlow(String aName) {
		currentDataFlow = aName;
	}

	@Override
	public String getCurrentService() {
		return currentService;
	}

	@Override
	@JsonIgnore
	public void setCurrent(String aCurrentDataFlow, String aServiceName, int aStepNumber, int aPassStepNumber,
			int aFailStepNumber, String aJobType, String aJobIdentifier) {
		priorDataFlow = currentDataFlow;
		priorService = currentService;
		priorStepNumber = currentStepNumber;

		if (!aCurrentDataFlow.equals(currentDataFlow)) {
			String parentDataStepNumber = getDataFlowParentStepNumber();
			if (parentDataStepNumber == null) {
				parentDataStepNumber = "";
			}
			String newStepNumber = parentDataStepNumber + "." + currentStepNumber + ";" + aCurrentDataFlow;

			setDataFlowParent(currentDataFlow);
			setDataFlowParentService(currentService);
			setDataFlowParentStepNumber(newStepNumber);
		}

		currentDataFlow = aCurrentDataFlow;
		currentService = aServiceName;
		currentStepNumber = aStepNumber;

		currentPassedStepNumber = aPassStepNumber;
		currentFailedStepNumber = aFailStepNumber;

		jobType = aJobType;
		jobIdentifier = aJobIdentifier;
	}

	@Override
	public void setCurrentService(String aServiceName) {
		currentService = aServiceName;
	}

	@Override
	public boolean isCurrentServicePass() {
		return currentServiceStatus;
	}

	/**
	 * setCurrentServicePass - sets the pass status of the current service
	 */
	@Override
	public void setCurrentServicePass(boolean aFlag) {
		currentServiceStatus = aFlag;
	}

	@Override
	public boolean isMessageComplete() {
		return completeMsg;
	}

	@Override
	public void setMessageComplete(boolean aFlag) {
		completeMsg = aFlag;

		endTime = System.currentTimeMillis();
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Zero marks the current service passed and any other value marks it failed. Either way the
	 * message is completed and endTime is stamped.
	 */
	@Override
	public void setErrorCode(int aCode) {
		errorCode = aCode;
		// If error code not equal 0 then set step complete to failed
		if (errorCode == 0) {
			setCurrentServicePass(true);
		} else {
			setCurrentServicePass(false);
		}

		// Setting an error code always completes the message
		setMessageComplete(true);
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(String aMsg) {
		errorMessage = aMsg;
	}

	@Override
	public String getJobIdentifier() {
		return jobIdentifier;
	}

	@Override
	public void setJobIdentifier(String aJobIdentifier) {
		jobIdentifier = aJobIdentifier;
	}

	@Override
	public String getJobIdentifierParent() {
		if (jobIdentifierParent == null) {
			return jobIdentifier;
		} else {
			return jobIdentifierParent;
		}
	}

	@Override
	public void setJobIdentifierParent(String aJobIdentifier) {
		jobIdentifierParent = aJobIdentifier;
	}

	@Override
	public String getJobType() {
		return jobType;
	}

	@Override
	public void setJobType(String aType) {
		jobType = aType;
	}

	@Override
	public int getPriorStepNumber() {
		return priorStepNumber;
	}

	@Override
	public void setPriorStepNumber(int aStepNumber) {
		priorStepNumber = aStepNumber;
	}

	@Override
	public int getCurrentStepNumber() {
		return currentStepNumber;
	}

	@Override
	public void setCurrentStepNumber(int aStepNumber) {
		currentStepNumber = aStepNumber;
	}

	public int getCurrentPassedStepNumber() {
		return currentPassedStepNumber;
	}

	public void setCurrentPassedStepNumber(int aStepNumber) {
		currentPassedStepNumber = aStepNumber;
	}

	public int getCurrentFailedStepNumber() {
		return currentFailedStepNumber;
	}

	public void setCurrentFailedStepNumber(int aStepNumber) {
		currentFailedStepNumber = aStepNumber;
	}

	@Override
	@JsonIgnore
	public int getNextStatusStepNumber(boolean aFlag) {
		if (aFlag) {
			return currentPassedStepNumber;
		} else {
			return currentFailedStepNumber;
		}
	}

	@Override
	@JsonIgnore
	public int getNextStatusStepNumber() {
		if (currentServiceStatus) {
			return currentPassedStepNumber;
		} else {
			return currentFailedStepNumber;
		}
	}

	@Override
	@JsonIgnore
	public void setNextStatusStepNumber(boolean aFlag, int aStepNumber) {
		if (aFlag) {
			currentPassedStepNumber = aStepNumber;
		} else {
			currentFailedStepNumber = aStepNumber;
		}
	}

	@Override
	@JsonIgnore
	public String getDataFlowParent() {
		Object val = getParam(PARAM_PARENT_DATAFLOW);
		if (val != null) {
			return val.toString();
		} else {
			return null;
		}
	}

	@Override
	@JsonIgnore
	public void setDataFlowParent(String aName) {
		setParam(PARAM_PARENT_DATAFLOW, aName);
	}

	@Override
	@JsonIgnore
	public String getDataFlowParentService() {
		Object val = getParam(PARAM_PARENT_SERVICE);
		if (val != null) {
			return val.toString();
		} else {
			return null;
		}
	}

	@Override
	@JsonIgnore
	public void setDataFlowParentService(String aServiceName) {
		setParam(PARAM_PARENT_SERVICE, aServiceName);
	}

	@Override
	@JsonIgnore
	public String getDataFlowParentStepNumber() {
		Object val = getParam(PARAM_PARENT_STEPNUMBER);
		if (val != null) {
			return val.toString();
		} else {
			return null;
		}
	}

	@Override
	@JsonIgnore
	public void setDataFlowParentStatus(boolean aStatus) {
		setParam(PARAM_PARENT_STATUS, aStatus);
	}

	@Override
	@JsonIgnore
	public boolean getDataFlowParentStatus() {
		Boolean val = (Boolean) getParam(PARAM_PARENT_STATUS);
		if (val != null) {
			return val.booleanValue();
		} else {
			return false;
		}
	}

	@Override
	@JsonIgnore
	public void setDataFlowParentStepNumber(String aStepNumber) {
		setParam(PARAM_PARENT_STEPNUMBER, aStepNumber);
	}

	@Override
	@JsonIgnore
	public void setRoute(boolean aStatus, String aRoute) {
		if (aStatus) {
			setParam(PARAM_ROUTE_PASS, aRoute);
		} else {
			setParam(PARAM_ROUTE_FAIL, aRoute);
		}
	}
	
	@Override
	@JsonIgnore
	public String getRoute() {
		Object val = null;
		if (currentServiceStatus) {
			val = getParam(PARAM_ROUTE_PASS);
		} else {
			val = getParam(PARAM_ROUTE_FAIL);
		}
		if (val != null) {
			return val.toString();
		} else {
			return ROUTE_INPROCESS;
		}
	}

	@JsonIgnore
	public int getDefError() {
		return DEF_ERROR_CODE;
	}

}

package com.cs.software.engine;

/**
 * The message of a data flow job: besides the message state it knows its row in the data flow queue
 * and the pass status the next step is chosen by.
 */
public class DataFlowMessage extends Message {
	private static final long serialVersionUID = 2306548412935514378L;

	// Id of the job's row in the data flow queue, null for a new job
	private String dataFlowQueueId;
	// Pass status of the last step, it chooses the PASSGOTO or FAILGOTO step
	private boolean passedStatus;
	// Set while the job waits for the sub flows of a fork
	private boolean forkedStatus;

	public String getDataFlowQueueId() {
		return dataFlowQueueId;
	}

	public void setDataFlowQueueId(String anId) {
		dataFlowQueueId = anId;
	}

	public boolean isPassedStatus() {
		return passedStatus;
	}

	public void setPassedStatus(boolean aFlag) {
		passedStatus = aFlag;
	}

	public boolean isForkedStatus() {
		return forkedStatus;
	}

	/**
	 * Resets the job state, so that the message (with its parameters) starts a new job.
	 */
	public void resetMessage() {
		dataFlowQueueId = null;
		passedStatus = false;
		forkedStatus = false;
		setJobIdentifier(getUniqueId());
		setJobIdentifierParent(null);
		setCurrentStepNumber(-1);
		setCurrentServicePass(false);
		setMessageComplete(false);
		setErrorMessage(null);
	}
}

package com.cs.software.engine.dataflow;

import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.engine.DataFlowServiceBase;

/**
 * Test service: leaves its message incomplete, so the job waits at its step.
 */
public class WaitingService extends DataFlowServiceBase {
	private static final long serialVersionUID = 1L;

	@Override
	public MessageIntf runService() {
		// An incomplete message leaves the job waiting at this step until a timer continues it.
		getMessage().setMessageComplete(false);
		return getMessage();
	}

	@Override
	public ServicesIntf cloneService() {
		return null;
	}
}

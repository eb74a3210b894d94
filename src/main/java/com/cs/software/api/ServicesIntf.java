package com.cs.software.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A service is one step of a data flow: it is initialised with a message, runs and returns the message.
 */
public interface ServicesIntf extends Serializable {
	public String getServiceName();
	public void setServiceName(String aName);
	public String getServiceDisplayName();
	public void setServiceDisplayName(String aName);
	public void setFunctionParams(List<Map<String, Object>> aParamList, String aDatabasePoolName) throws Exception;

	/**
	 * Called before the service runs a message.
	 *
	 * @param anEngine the engine running the service (may be null)
	 * @param aWorkerService the worker service that runs this service
	 * @param aMessage the message to run
	 */
	public void init(EngineIntf anEngine, ServicesIntf aWorkerService, MessageIntf aMessage) throws Exception;
	public MessageIntf getMessage();
	public void runServicePre() throws Exception;
	public MessageIntf runService();
	public void runServicePost() throws Exception;
	public void resetService() throws Exception;
	public ServicesIntf cloneService() throws Exception;
	public void shutdown();
}

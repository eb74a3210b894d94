package com.cs.software.engine;

import com.cs.software.api.EngineIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Services for data flow logic to perform and procedure, a transformation or a service, e.g. java code or a sql procedure. The services
 * developer requires these behaviors.
 * 
 */
public abstract class ServiceBase implements ServicesIntf {
	/**
	 * Same value as the default error code in Message.
	 */
	private final static int DEF_ERROR_CODE = -9119;
	private final static long serialVersionUID = -6433956937118801357L;

	/**
	 * A separate instance from Boolean.FALSE, so compare with equals rather than ==.
	 */
	protected static final Boolean BOOLEAN_FALSE = new Boolean(false);

	/**
	 * Platform-dependent, "/" or "\", so paths built with it are not portable between systems.
	 */
	protected final static String sepChar = File.separator;

	/**
	 * Stays null until setFunctionParams is first called.
	 */
	protected List<Map<String, Object>> paramList;


	private MessageIntf message;
	
	protected String databasePoolName;
	
	private String serviceName;
	private String serviceDisplayName;

	public ServiceBase() {
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public void setServiceName(final String aName) {
		serviceName = aName;
	}

	@Override
	public String getServiceDisplayName() {
		return serviceDisplayName;
	}

	@Override
	public void setServiceDisplayName(String aName) {
		serviceDisplayName = aName;
	}

	@Override
	public void setFunctionParams(final List<Map<String, Object>> aParamList, final String aDatabasePoolName)  throws Exception {
		if (paramList != null) {
			paramList.clear();
		} else {
			paramList = new ArrayList<Map<String, Object>>();
		}
		paramList.addAll(aParamList);
		
		// Store database pool name for use by services
		databasePoolName = aDatabasePoolName;
	}

	/**
	 * init Method: will be called once before any runService method is called.
	 * method can be used for services to do setup activities, e.g. connect to other resources, launchServices, set cloneable for
	 * multiple cloned Services.
	 * 
	 * @param anEngine
	 *            -The engine running this service.
	 * @param aWorkerService
	 *            -The worker service running this service.
	 * @param aMessage
	 *            -The first message to be maintained for this.
	 */
	@Override
	public void init(EngineIntf anEngine, ServicesIntf aWorkerService, MessageIntf aMessage)  throws Exception {
		// Only the message is kept here. A subclass that overrides init must call super.init, or
		// getMessage returns null until setMessage is called.
		this.message = aMessage;
	}

	/**
	 * Sets the message the service works on next.
	 *
	 * @param aMessage the message, or null when there is none
	 */
	public void setMessage(MessageIntf aMessage) {
		this.message = aMessage;
	}

	@Override
	public MessageIntf getMessage() {
		return message;
	}

	/**
	 * runServicePre Method: will be called once before any runService method is called. This method can be used for services to
	 * do setup activities, e.g. connect to other resources, launchServices, clear data structures or any other activities to
	 * prepare services.
	 */
	@Override
	public void runServicePre() throws Exception {
	}

	@Override
	public abstract MessageIntf runService();

	/**
	 * runServicePost Method: will be called once after the last runService method is called. This method can be used for services to
	 * do tear down activities, e.g. disconnect to other resources, writeOutputs, or any other activities to cleanup services.
	 */
	@Override
	public void runServicePost() throws Exception {
		// No activities required at this time.
	}

	/**
	 * cloneService Method: returns a copy of this service, so that each copy can perform the same service on its own
	 * resources, e.g. files, streams, connections.
	 */
	@Override
	public abstract ServicesIntf cloneService() throws Exception;

	/**
	 * resetService Method: resets the service to its initial state before it handles the next message.
	 */
	@Override
	public void resetService() throws Exception {
	}

	@Override
	public void shutdown() {
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}

}

package com.cs.software.api;

import java.util.Map;

/**
 * An engine reads its configuration, sets up its workers and transports and runs the jobs sent to it.
 */
public interface EngineIntf extends FrameworkIntf {
	public static final Boolean BOOLEAN_FALSE = Boolean.FALSE;

	public void setInfo(String aProduct, String aVersion);
	public String getProduct();
	public String getVersion();
	public int setRunTimeParams(String[] args) throws Exception;
	public void processSetup() throws Exception;
	public void runEngine();
	public void startEngine(String[] args) throws Exception;
	public void sendMessage(MessageIntf aMsg) throws Exception;
	public void doJob(MessageIntf aMsg) throws Exception;
	public void logError(MessageIntf aMsg, Map<String, Object> anErrorParams, String anErrorMsg, int anErrorCode) throws Exception;
}

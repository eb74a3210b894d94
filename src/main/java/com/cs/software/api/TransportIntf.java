package com.cs.software.api;

import java.util.Map;

/**
 * Carries messages between engines: a writer adds messages, a reader hands them to its service.
 */
public interface TransportIntf extends FrameworkIntf {
	public void initTransport(Map<String, String> aDataMap, ServicesIntf aService);
	public void init(MessageIntf aMsg);
	public String getTransportName();
	public void addMsg(MessageIntf aMsg);
	public MessageIntf getMsg() throws Exception;
	public MessageIntf getMsgNoWait() throws Exception;
	public MessageIntf readMsg() throws Exception;
	public MessageIntf readMsg(long aTimeout) throws Exception;
	public int size();
	public void close();
	public void addTransport(TransportIntf aTransport);
	public void removeTransport(TransportIntf aTransport);
	public boolean processMsgListner(MessageIntf aMsg);
}

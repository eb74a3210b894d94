package com.cs.software.engine;

/**
 * The data of the running JVM: its id, made of the host name and a unique id.
 */
public class JVMData extends Message {
	private static final long serialVersionUID = -1858542460851520342L;

	private String jvmId;

	public JVMData(String aHostName, String anUniqueId) {
		super();
		jvmId = new StringBuilder(aHostName).append("_").append(anUniqueId).toString();
	}

	public String getJvmId() {
		return jvmId;
	}
}

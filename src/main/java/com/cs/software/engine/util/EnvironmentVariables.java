package com.cs.software.engine.util;

import java.util.Properties;

/**
 * The environment of the process, overlaid by the Java system properties of the same name.
 */
public class EnvironmentVariables {
	private static Properties envVars;

	public static synchronized Properties getEnvVars() {
		if (envVars == null) {
			envVars = new Properties();
			envVars.putAll(System.getenv());
			envVars.putAll(System.getProperties());
		}
		return envVars;
	}
}

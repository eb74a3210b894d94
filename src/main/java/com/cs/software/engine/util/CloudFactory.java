package com.cs.software.engine.util;

import com.cs.software.api.FileUtilIntf;

/**
 * Knows the active cloud provider and gives the file utility of its file store.
 * "OS" is no cloud: files are read from and written to the local file system.
 */
public class CloudFactory {
	public static final String CLOUD_OS = "OS";

	private static String activeCloud = CLOUD_OS;

	/**
	 * Sets the active cloud provider.
	 *
	 * @param aCloud the cloud name, "OS" (the default when empty) for the local file system
	 */
	public static void setActiveCloud(String aCloud) {
		activeCloud = (aCloud == null || aCloud.isEmpty()) ? CLOUD_OS : aCloud;
	}

	/**
	 * Returns a file utility for the file store of the active cloud.
	 *
	 * @return FileUtilIntf
	 * @throws Exception if the active cloud has no file store here
	 */
	public static FileUtilIntf getFileUtil() throws Exception {
		if (!CLOUD_OS.equalsIgnoreCase(activeCloud))
			throw new Exception("Cloud provider not available: " + activeCloud);
		return new FileUtil();
	}
}

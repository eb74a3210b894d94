package com.cs.software.engine.util;

import com.cs.software.api.FileUtilIntf;
import com.cs.software.engine.schema.SchemaConfig;
import com.cs.software.engine.schema.SchemaConfigIntf;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads JSON: the schema configuration of the engines and JSON payloads.
 */
public class JSONUtil {
	/** Bucket of the configuration file when a cloud is active. */
	public static String configBucket;

	/** The schema configuration read by setSchemaConfigFile. */
	public static SchemaConfigIntf schemaConfigIntf;

	private static final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Reads the schema configuration file through the file store of the active cloud.
	 *
	 * @param aFileName the configuration file
	 * @throws Exception if the file is missing or is not a schema configuration
	 */
	public static void setSchemaConfigFile(String aFileName) throws Exception {
		FileUtilIntf fileUtil = CloudFactory.getFileUtil();
		fileUtil.setBucketName(configBucket);
		fileUtil.setFileName(aFileName);
		if (fileUtil.getFileSize() == 0)
			throw new Exception("Schema config file not found or empty: " + aFileName);
		schemaConfigIntf = (SchemaConfigIntf) getObjectFromData(fileUtil.getFileBytes(), SchemaConfig.class);
	}

	/**
	 * Converts JSON data to an object of the class given.
	 *
	 * @param aData the JSON data
	 * @param aClass the class of the object
	 * @return Object
	 * @throws Exception if the data is not JSON of that class
	 */
	public static Object getObjectFromData(byte[] aData, Class<?> aClass) throws Exception {
		return objectMapper.readValue(aData, aClass);
	}
}

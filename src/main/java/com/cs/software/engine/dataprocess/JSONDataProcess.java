package com.cs.software.engine.dataprocess;

import com.cs.software.engine.util.FileUtil;
import com.cs.software.engine.util.JSONUtil;

/**
 * Reads the JSON files of a data process: its configuration and its template.
 */
public class JSONDataProcess {

	public static DataProcessConfigIntf loadDataProcessConfigFile(byte[] aData) throws Exception {
		return (DataProcessConfigIntf) JSONUtil.getObjectFromData(aData, DataProcessConfig.class);
	}

	/**
	 * Reads a template in the form DataProcessTemplate.saveTemplate writes.
	 *
	 * @param aFileName the template file
	 * @return DataProcessTemplateIntf
	 */
	public static DataProcessTemplateIntf loadTemplateFile(String aFileName) throws Exception {
		FileUtil fileUtil = new FileUtil();
		fileUtil.setFileName(aFileName);
		return (DataProcessTemplateIntf) JSONUtil.getObjectFromData(fileUtil.getFileBytes(), DataProcessTemplate.class);
	}
}

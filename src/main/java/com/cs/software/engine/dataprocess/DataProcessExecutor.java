package com.cs.software.engine.dataprocess;

import com.cs.software.api.DataProcessExecutorIntf;

import java.io.BufferedReader;

/**
 * <pre>
 * This class is the entry point for statistical data process to create a stats report and other data output files. 
 * One such operation loads data files and summarizes all the data in a Excel report file.
 */
public class DataProcessExecutor implements DataProcessExecutorIntf
{
	
	public void doDataProcess(byte[] aProcessConfigJSON, String aTemplateName, BufferedReader aBufferedReader, String contentType) throws Exception
	{
		DataProcessConfigIntf dataProcessConfig = JSONDataProcess.loadDataProcessConfigFile(aProcessConfigJSON);
		// With no template name, no template is loaded, and null is passed on to setRunTimeParams.
		DataProcessTemplateIntf template = aTemplateName == null ? null : JSONDataProcess.loadTemplateFile(aTemplateName);
		DataProcess loader = new DataProcess();
		loader.setDataProcessConfigIntf(dataProcessConfig);
		loader.setBufferedReader(aBufferedReader);
		int err = loader.setRunTimeParams(null, template, "xlsx", ".xlsx", null);
        // Only a positive code stops the run. Zero or a negative value lets run() go ahead.
        if (err > 0)
        	throw new Exception("Data process cannot run, error " + err);
        loader.run();
	}

}

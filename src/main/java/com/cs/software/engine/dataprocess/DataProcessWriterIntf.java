/*
 * Contract for an output writer that opens output from a configuration, takes block detail rows
 * from the engine, writes header and text output, closes, and exposes its file utility.
 */
package com.cs.software.engine.dataprocess;

import com.cs.software.api.FileUtilIntf;

public interface DataProcessWriterIntf{
	
	public void openOutput(DataProcessConfigIntf aConfig) throws Exception;
	
	public void processBlockDetail(DataProcessEngine aProcessEngine, DataProcessBlock aBlock, int aRowNum)
			throws Exception;
				
	public void writeHeaderOutput() throws Exception;
	
	public void writeOutput(String aOutput)throws Exception;
	
	public void closeOutput()throws Exception;
	
	public FileUtilIntf getFileUtil();
}

package com.cs.software.engine.dataprocess;

import com.cs.software.api.FileUtilIntf;
import com.cs.software.engine.datastore.DataStoreUtil;

import java.io.BufferedReader;

/**
 * <pre>
 * This is the main interface for companies that have a different needs for data loading.
 */
public interface DataProcessReaderIntf 
{
	/**
	 * The template may be null: DataProcessExecutor loads none when it is given no template name.
	 */
	public void openInput(DataProcessConfigIntf aConfig, DataProcessTemplateIntf aTemplate, BufferedReader aBufferedReader) throws Exception;
	public String getFileToken();
	public void setFileData(String aKey, String aValue);
	/** Get header file row data  */
	public String getHeader() throws Exception;
	/** Get total number of rows in input file */
	public int getCount();
	public int getErrorCount();
	public void limitLoadRows(int aLimit);
	/** Load data from file  */
	public void loadDataFile() throws Exception;
	/** Load data from file  */
	public void loadDataFile(DataProcess aProcess, DataStoreUtil aStore) throws Exception;
	/** Process template block (any block defined in config */
	public void processTemplate(DataProcessTemplateIntf aTemplate, DataProcess aProcess) throws Exception;
	/** Flush any remaining records to DataStore */
	public void shutdown() throws Exception;
	public FileUtilIntf getFileUtil();

}

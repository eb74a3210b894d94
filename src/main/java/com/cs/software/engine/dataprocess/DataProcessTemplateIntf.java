/*
 * Contract for a data-flow template: input and output settings, named blocks with a root, template
 * variables, SQL lookups by tag, and value-mapping tables. Most properties come as get/set pairs,
 * and the template as a whole is Serializable.
 */
package com.cs.software.engine.dataprocess;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface DataProcessTemplateIntf extends Serializable{

	public String getOutputFileName();
	
	public void setOutputFileName(String outputFileName);
	
	public String getInputFileType();
	
	public void setInputFileType(String inputFileType);
	
	public Map<String, String> getTemplateMap();

	public void setTemplateMap(Map<String, String> templateMap);
	
	public boolean isNewTemplate();

	public void setNewTemplate(boolean aNewTemplate);
	
	/**
	 * Returns the mapped value, or the given value when no mapping applies.
	 */
	public String getMapValue(String aName, String aFromValue);
	
	public void setMap(String aName,String aFromValue, String aToValue);
	
	public String getInputDateFormat();
	
	public void setInputDateFormat(String aDateFormat);
	
	/**
	 * The implementation throws when the block names a parent that has not been added.
	 */
	public void addBlock(DataProcessBlock aBlock)throws Exception;
	
	public DataProcessBlock getBlock(String aBlockName);
	
	public DataProcessBlock getRootBlock();
	
	public List<DataProcessBlock> getBlockList() throws Exception;
	
	public void setBlockList(List<DataProcessBlock> aBlockList) throws Exception;
	
	public Map<String, Map<String, String>> getBlockMappingTable() throws Exception;

	public void setBlockMappingTable(Map<String, Map<String, String>> aMappingTable) throws Exception;
	
	public DataProcessField getVariable(String aTag);
	
	public List<DataProcessField> getBlockVariables() throws Exception;

	public void setBlockVariables(List<DataProcessField> aBlockList) throws Exception;
	
	public DataProcessSql getSql(String aSqlTag);
	
	public List<DataProcessSql> getBlockSql() throws Exception;

	public void setBlockSql(List<DataProcessSql> aBlockList) throws Exception;
	
	/**
	 * Returns the next free occurrence number for a block name, as a string.
	 */
	public String getNextOccurance(String aBlockName);
	
	public DataProcessSql getMapSql(String aMapString);
	
	public boolean isMapLoaded(String aMapString);
	
	public void setMapLoaded(String aMapString);
	
	public String getDataFlowName();
	
	public void setDataFlowName(String aName);
	
	public void saveTemplate(String aFileName) throws Exception;
	
	/**
	 * Adds entries to the given header map so that each field's first alias resolves.
	 */
	public void setHeadersToFile(Map<String, Integer> aFileHeader);
}

/*
 * Holds the settings for one transformation session: eight string-to-string maps grouped by
 * concern, plus a client key, a template location and a flag for skipping the database load. The
 * map setters keep whatever reference they are given, so later changes to that map show through
 * the getters. Only setTemplatePath does more than store a value: it also derives templateName, so
 * the name always follows the most recent path set.
 */
package com.cs.software.engine.dataprocess;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * <pre>
 * This holder keeps all the input properties for a transformation/editing session 
 * and is what's produced from the passed content to the Data Process config file.
 */

public class DataProcessConfig implements DataProcessConfigIntf {
	private static final long serialVersionUID = 4091469972639912530L;
	@JsonIgnore
	private static final int DEF_ERROR_CODE = -9119;
	protected Map<String,String> securityMap;
	protected Map<String,String> readerMap;
	protected Map<String,String> writerMap;
	protected Map<String,String> functionMap;
	protected Map<String,String> matchMap;
	protected Map<String,String> validationMap;
	protected Map<String,String> inputMap;
	protected Map<String,String> outputMap;
	private String clientKey;
	private String templateName;
	private String templatePath;
	private boolean skipDB;

	public String getClientKey()
	{
		return clientKey;
	}

	public void setClientKey(String aKey)
	{
		clientKey = aKey;
	}

	public String getTemplatePath()
	{
		return templatePath;
	}

	/**
	 * Sets the path and derives templateName from the text after the last separator. For
	 * "conf/tpl/run.json" the name becomes "run.json". A null path leaves the name null, and a
	 * path ending in a separator, such as "dir/", keeps the whole path as the name.
	 */
	public void setTemplatePath(String aPath)
	{
		templatePath = aPath;
		templateName = templatePath;
		if (templatePath != null)
		{
			int ind1 = templatePath.lastIndexOf("\\");
			int ind2 = templatePath.lastIndexOf("/");
			// Takes whichever separator comes later, so mixed backslash and slash paths resolve to
			// the final segment; -1 means neither separator is present.
			int ind = ind1 > ind2? ind1: ind2;
			// The second check stops a trailing separator from yielding an empty name.
			if (ind >= 0 && ind+1 < templatePath.length())
				templateName = templatePath.substring(ind+1);
		}
	}

	/** 
	 * This is the extracted name of the DataProcess template from the 
	 * templatePath field property. 
	 */
	public String getTemplateName()
	{
		return templateName;
	}	
	
	/** 
	 * Skip loading template in DB for common run detail ID. 
	 */
	public boolean isSkipDB()
	{
		return skipDB;
	}

	public void setSkipDb(boolean aFlag)
	{
		skipDB = aFlag;
	}

	public Map<String,String> getSecurityMap()
	{
		return securityMap;
	}

	public void setSecurityMap(Map<String,String> aData)
	{
		securityMap = aData;
	}

	public Map<String,String> getReaderMap()
	{
		return readerMap;
	}

	public void setReaderMap(Map<String,String> aData)
	{
		readerMap = aData;
	}

	public Map<String,String> getWriterMap()
	{
		return writerMap;
	}

	public void setWriterMap(Map<String,String> aData)
	{
		writerMap = aData;
	}

	public Map<String,String> getFunctionMap()
	{
		return functionMap;
	}

	public void setFunctionMap(Map<String,String> aData)
	{
		functionMap = aData;
	}

	public Map<String,String> getMatchMap()
	{
		return matchMap;
	}

	public void setMatchMap(Map<String,String> aData)
	{
		matchMap = aData;
	}

	/** Holds data validation convert method with corresponding class */
	public Map<String,String> getValidationMap()
	{
		return validationMap;
	}

	public void setValidationMap(Map<String,String> aData)
	{
		validationMap = aData;
	}

	public Map<String,String> getInputMap()
	{
		return inputMap;
	}

	public void setInputMap(Map<String,String> aData)
	{
		inputMap = aData;
	}

	public Map<String,String> getOutputMap()
	{
		return outputMap;
	}

	public void setOutputMap(Map<String,String> aData)
	{
		outputMap = aData;
	}

	/**
	 * Kept out of JSON so the shared error constant is not serialized as a config property.
	 */
	@JsonIgnore
	public int getDefError()
	{
		return DEF_ERROR_CODE;
	}

}

package com.cs.software.engine.dataprocess;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * <pre>
 * This bean defines a data field within a data block. 
 * It also captures output fields processed at runtime. 
 */

public class DataProcessField
{
	private static final int DEF_ERROR_CODE = -9119;
	/**
	 * The runtime engine is kept out of JSON, so a field read from JSON has no engine until
	 * setEngine is called.
	 */
	@JsonIgnore
	private DataProcessEngine engine;
	private String outputName;
	private String name;
	private String parentName;
	/**
	 * The alias, validate and convert arrays are stored as given, not copied. A caller that
	 * changes an array after setting it changes this field.
	 */
	private String []aliasName;
	private String dataType;
	private String format;
	private String matchOperator; // matches, startsWith, endsWith
	private String matchLine;
	private String fieldStartOperator;
	private String fieldStartMatch;
	private String fieldEndOperator;
	private String fieldEndMatch;
	/** Validation methods (and class names) */
    private String []validate;
	/** Conversion methods (and class names) */
    private String []convert;
	private String defaultValue;
	private String lineOffset;
	private int pageNumber;
	private int lineNumber;
	/**
	 * fieldStart and fieldEnd default to 0 when the config does not set them.
	 */
	private int fieldStart;
	private int fieldEnd;
	private boolean required;
	private boolean inactive;

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	/** Optional parent block or field name of field object */
	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String aName)
	{
		parentName = aName;
	}

	/**
	 * Never returns null: an unset output name comes back as "", so callers can compare or
	 * concatenate without a null check.
	 */
	public String getOutputName()
	{
		if (outputName == null)
			return "";
		return outputName;
	}

	public void setOutputName(String aName)
	{
		outputName = aName;
	}

	public String getDataType()
	{
		return dataType;
	}

	/** Field data type - number, string, date (holds setting like MM/dd/yyyy) */ 
	public void setDataType(String aDataType)
	{
		dataType = aDataType;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String aFormat)
	{
		format = aFormat;
	}

	public boolean isRequired()
	{
		return required;
	}

	/** Field required for JSON config data */ 
	public void setRequired(boolean aRequired)
	{
		required = aRequired;
	}

	public boolean isInactive()
	{
		return inactive;
	}

	public void setInactive(boolean anInactive)
	{
		inactive = anInactive;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(int aPageNumber)
	{
		pageNumber = aPageNumber;
	}

	/** Line offset count of block page before/after match line where field data appears */ 
	public String getLineOffset()
	{
		// Never returns null: an unset offset comes back as "". Callers must treat "" as no offset
		// before parsing it as a number.
		if (lineOffset == null)
			return "";
		return lineOffset;
	}

	public void setLineOffset(String aLineOffset)
	{
		lineOffset = aLineOffset;
	}

	/** Line offset count of match line number found in page or block (line index 1 = line 1) */ 
	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(int aLineNumber)
	{
		lineNumber = aLineNumber;
	}

	/** match methods: matches, startsWith, endsWith */ 
	public String getMatchOperator()
	{
		return matchOperator;
	}

	public void setMatchOperator(String aMatchOperator)
	{
		matchOperator = aMatchOperator;
	}

	public String getMatchLine()
	{
		return matchLine;
	}

	public void setMatchLine(String aMatchLine)
	{
		matchLine = aMatchLine;
	}

	public int getFieldStart()
	{
		return fieldStart;
	}

	public void setFieldStart(int aFieldStart)
	{
		fieldStart = aFieldStart;
	}

	public int getFieldEnd()
	{
		return fieldEnd;
	}

	public void setFieldEnd(int aFieldEnd)
	{
		fieldEnd = aFieldEnd;
	}

	public String getFieldStartOperator()
	{
		return fieldStartOperator;
	}

	public void setFieldStartOperator(String aFieldStartOperator)
	{
		fieldStartOperator = aFieldStartOperator;
	}

	public String getFieldStartMatch()
	{
		return fieldStartMatch;
	}

	public void setFieldStartMatch(String aFieldStartMatch)
	{
		fieldStartMatch = aFieldStartMatch;
	}

	public String getFieldEndOperator()
	{
		return fieldEndOperator;
	}

	public void setFieldEndOperator(String aFieldEndOperator)
	{
		fieldEndOperator = aFieldEndOperator;
	}

	public String getFieldEndMatch()
	{
		return fieldEndMatch;
	}

	public void setFieldEndMatch(String aFieldEndMatch)
	{
		fieldEndMatch = aFieldEndMatch;
	}

	/** List of possible field names interpreted in data file with changing meaning */
	public String []getAliasName()
	{
		return aliasName;
	}

	public void setAliasName(String []anAliasName)
	{
		aliasName = anAliasName;
	}

	/** Data Validation convert methods */ 
	public String []getValidate()
	{
		return validate;
	}

	public void setValidate(String [] aValidate)
	{
		validate = aValidate;
	}

	/** Data Field convert methods */ 
	public String []getConvert()
	{
		return convert;
	}

	public void setConvert(String [] aConvert)
	{
		convert = aConvert;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
	
	public void setDefaultValue(String aDefaultValue)
	{
		defaultValue = aDefaultValue;
	}

	public DataProcessEngine getEngine()
	{
		return engine;
	}

	public void setEngine(DataProcessEngine anEngine)
	{
		engine = anEngine;
	}

	/**
	 * Kept out of JSON so the constant is not written as a property.
	 */
	@JsonIgnore
	public int getDefError()
	{
		return DEF_ERROR_CODE;
	}

}

package com.cs.software.engine.dataprocess;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *   This bean is what's in the passed Data content and thereby the Data Process template.
 */

public class DataProcessBlock {
	/**
	 * Shared error code, also defined in DataProcessConfig and DataProcessField, and handed out by
	 * getDefError().
	 */
	private static final int DEF_ERROR_CODE = -9119;
	private List<DataProcessBlock> blocks = new ArrayList<DataProcessBlock>();
	private List<DataProcessField> fields = new ArrayList<DataProcessField>();
	/**
	 * Name index over fields. addField and setFields keep it in step with the list. A field added
	 * straight into the list from getFields() is not found by getField().
	 */
	private Map<String,DataProcessField> fieldMap = new HashMap<String,DataProcessField>();
	/** Block (line or full page) of text to parse xml. */
	private String fullPage;
	private List<String> pageList;
	/**
	 * Stays null until resetDupValues() is called, so addDupValue and isDupValue throw
	 * NullPointerException before that.
	 */
	private Set<String> dupValues;
	/** Use special tag token to find values in line */
	private String token;
	private String name;
	private String outputName;
	private String bulkOutputRows;
	private String parent;
	private String matchStart;
	private String matchStart2;
	private String matchNext;
	private String matchNext2;
	private String matchEnd;
	private String occurrence; // "single", "multiple"
	private String displayName;
	/** XPath to get data from XML or HTML document object model (DOM). */
	private String xPath;
	private String formatName;
	private String interfaceId;
	private String duplicateFieldName;
	private int pageStart;
	private int pageEnd;
	private int currentPage;
	private int currentLine;
	private int parentCurrentLine;
	private int minNumber;
	private int number;
	private int endLineNumber;
	private boolean useParentLine;
	private boolean processEndMatch;
	private boolean inactive;
	private boolean fieldSameFlag;
	private boolean deleteAfterRun;
	private boolean rootBlockFlag;
	private boolean headerRecordFlag;

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String aName)
	{
		displayName = aName;
	}

	public String getFormatName()
	{
		return formatName;
	}

	public void setFormatName(String aName)
	{
		formatName = aName;
	}

	public String getInterfaceId()
	{
		return interfaceId;
	}

	public void setInterfaceId(String anId)
	{
		interfaceId = anId;
	}

	/** XPath to get data from XML or HTML document object model (DOM). */
	public String getXPath()
	{
		return xPath;
	}

	public void setXPath(String aXPath){
		xPath = aXPath;
	}

	public String getOccurrence()
	{
		return occurrence;
	}

	/** Block "single" or "multiple" occurrence setting. */ 
	public void setOccurrence(String aTag)
	{
		occurrence = aTag;
	}

	public String getParent()
	{
		return parent;
	}

	/** From Data Process config mapping - set parent block containing block */ 
	public void setParent(String aParentName)
	{
		parent = aParentName;
	}

	public String getToken(){
		return token;
	}

	/** Use special tag token to find values in line */
	public void setToken(String aToken)
	{
		// An empty token is stored as null, so callers only need a null check to know that no
		// token is set.
		if (aToken == null || aToken.equals(""))
			token = null;
		else
			token = aToken;
	}

	/** Last Line number of input where block was found */ 
	public int getEndLineNumber()
	{
		return endLineNumber;
	}

	public void setEndLineNumber(int aNumber)
	{
		endLineNumber = aNumber;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int aNumber)
	{
		number = aNumber;
	}

	/** Block minimum number of occurrences in input */ 
	public int getMinNumber()
	{
		return minNumber;
	}

	public void setMinNumber(int aMinNumber)
	{
		minNumber = aMinNumber;
	}

	public boolean isDeleteAfterRun()
	{
		return deleteAfterRun;
	}

	/** Should we delete Block after reading it? */ 
	public void setDeleteAfterRun(boolean aFlag)
	{
		deleteAfterRun = aFlag;
	}

	public void addBlock(DataProcessBlock aBlock)
	{
		blocks.add(aBlock);
	}

	/**
	 * Child blocks are kept out of JSON output.
	 */
	@JsonIgnore
	public List<DataProcessBlock> getBlocks()
	{
		return blocks;
	}

	public void addField(DataProcessField aField)
	{
		fields.add(aField);
		// With a duplicate name the list keeps both fields, but getField() returns the one added
		// last. A null name is accepted as a HashMap key.
		fieldMap.put(aField.getName(), aField);
	}

	/**
	 * Appends to the existing fields rather than replacing them, so calling this twice doubles the
	 * list. Null is ignored.
	 */
	public void setFields(List<DataProcessField> aFields)
	{
		if (aFields != null)
		{
			fields.addAll(aFields);
			for(int i=0;i<aFields.size();i++)
			{
				DataProcessField tmpF = aFields.get(i);
				fieldMap.put(tmpF.getName(), tmpF);
			}
		}
	}

	/**
	 * Returns the live list, not a copy. Adding to it here skips the name index.
	 */
	public List<DataProcessField> getFields()
	{
		return fields;
	}

	public DataProcessField getField(String aName)
	{
		return fieldMap.get(aName);
	}

	public int getPageStart()
	{
		return pageStart;
	}

	public void setPageStart(int aPageNumber)
	{
		pageStart = aPageNumber;
	}

	public int getPageEnd()
	{
		return pageEnd;
	}

	public void setPageEnd(int aPageNumber)
	{
		pageEnd = aPageNumber;
	}

	/** 
	 * Match string search in document to process block, combined with matchEnd
	 */ 
	public String getMatchStart()
	{
		return matchStart;
	}

	public void setMatchStart(String aMatch)
	{
		matchStart = aMatch;
	}

	/** Optional second matchStart statement */ 
	public String getMatchStart2()
	{
		return matchStart2;
	}

	public void setMatchStart2(String aMatch)
	{
		matchStart2 = aMatch;
	}

	/** 
	 * Next matching string after block match, and which follows 
	 * first matching pattern in document. 
	 */ 
	public String getMatchNext()
	{
		return matchNext;
	}

	public void setMatchNext(String aMatch)
	{
		matchNext = aMatch;
	}

	/** Optionally a second Next string after block match */ 
	public String getMatchNext2()
	{
		return matchNext2;
	}

	public void setMatchNext2(String aMatch)
	{
		matchNext2 = aMatch;
	}

	/** 
	 * Match terminator which denotes end index of assumed block (and processed
	 * with matchStart) 
	 */ 
	public String getMatchEnd()
	{
		return matchEnd;
	}

	public void setMatchEnd(String aMatch)
	{
		matchEnd = aMatch;
	}

	/**  Last page visited by parser */ 
	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int aPageNumber)
	{
		currentPage = aPageNumber;
	}

	/** Line within current page by parser */ 
	public int getCurrentLine()
	{
		return currentLine;
	}

	public void setCurrentLine(int aLineNumber)
	{
		currentLine = aLineNumber;
	}

	/** Last parent block input line number for subsequent child line matching */ 
	public int getParentCurrentLine()
	{
		return parentCurrentLine;
	}

	public void setParentCurrentLine(int aLineNumber)
	{
		parentCurrentLine = aLineNumber;
	}

	/** 
	 * Block (line or full page) of text to parse xml (side effect variable).
	 */
	@JsonIgnore
	public String getFullPage(){
		return fullPage;
	}

	public void setFullPage(String aFullPage)
	{
		fullPage = aFullPage;
	}

	/**
	 * Page list is kept out of JSON output.
	 */
	@JsonIgnore
	public List<String> getPageList()
	{
		return pageList;
	}

	public void setPageList(List<String> aPageList)
	{
		pageList = aPageList;
	}

	public boolean isUseParentLine()
	{
		return useParentLine;
	}

	public void setUseParentLine(boolean aFlag)
	{
		useParentLine = aFlag;
	}

	/** Does system need to parse match end condition? */ 
	public boolean isProcessEndMatch()
	{
		return processEndMatch;
	}

	public void setProcessEndMatch(boolean aFlag)
	{
		processEndMatch = aFlag;
	}

	public boolean isInactive()
	{
		return inactive;
	}

	/** Is inactivated flag set in Data Process config for section */ 
	public void setInactive(boolean anInactive)
	{
		inactive = anInactive;
	}

	public String getDuplicateFieldName()
	{
		return duplicateFieldName;
	}

	public void setDuplicateFieldName(String aDupFieldName)
	{
		duplicateFieldName = aDupFieldName;
	}

	/** Is Dup field value same as another field value */ 
	public boolean isFieldSame()
	{
		return fieldSameFlag;
	}

	public void setFieldSame(boolean aFlag)
	{
		fieldSameFlag = aFlag;
	}

	/**
	 * Starts a fresh empty set and drops any earlier values. It must run before the first
	 * addDupValue or isDupValue.
	 */
	public void resetDupValues()
	{
		dupValues = new HashSet<String>();
	}

	public void addDupValue(String aValue)
	{
		dupValues.add(aValue);
	}

	public boolean isDupValue(String aValue)
	{
		return dupValues.contains(aValue);
	}

	public boolean isRootBlock()
	{
		return rootBlockFlag;
	}

	public void setRootBlock(boolean aFlag)
	{
		rootBlockFlag = aFlag;
	}

	public boolean isHeaderRecord()
	{
		return headerRecordFlag;
	}

	public void setHeaderRecord(boolean aFlag)
	{
		headerRecordFlag = aFlag;
	}

	public String getOutputName()
	{
		return outputName;
	}

	public void setOutputName(String aName)
	{
		outputName = aName;
	}

	/**
	 * Held as a String, not a number, so any parsing of the row count is left to the caller.
	 */
	public String getBulkOutputRows()
	{
		return bulkOutputRows;
	}

	/** 
	 * Flag on the block to process the block in Bulk mode, along with
	 * the number of rows to process. 
	 */ 
	public void setBulkOutputRows(String aBulkRowCount)
	{
		bulkOutputRows = aBulkRowCount;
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

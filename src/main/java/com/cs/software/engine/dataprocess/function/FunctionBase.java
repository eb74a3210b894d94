/*
 * Default base for value functions: init stores the configuration and engine, doFunction and
 * doColumnMath return the value unchanged, and shutdown does nothing. It gives subclasses helpers
 * to parse dates with a field's format, normalise null and "BLANK" values, and replace
 * $F{...}/$V{...} tokens with engine field values. replaceValues reads the engine stored by init,
 * so init must run first.
 */
package com.cs.software.engine.dataprocess.function;

import com.cs.software.engine.dataprocess.DataProcessConfigIntf;
import com.cs.software.engine.dataprocess.DataProcessEngine;
import com.cs.software.engine.dataprocess.DataProcessField;
import com.cs.software.engine.dataprocess.FunctionIntf;
import com.cs.software.engine.util.DateUtil;

import java.util.Date;

public class FunctionBase implements FunctionIntf{
	
	private static final int DEF_ERROR_CODE = -9119;
	protected DataProcessConfigIntf dataProcessConfigIntf;
	protected DataProcessEngine dataProcessEngine;
	protected DateUtil dateUtil;
	/**
	 * Only read here, through isSkipDateFormat; false unless a subclass sets it.
	 */
	protected boolean skipDateFormat;

	public void init(DataProcessConfigIntf aConfig,DataProcessEngine aProcessEngine) throws Exception{
		dataProcessConfigIntf = aConfig;
		dataProcessEngine = aProcessEngine;	
	}

	@Override
	public String doFunction(String aValue, String aFunction, DataProcessField aField) throws Exception{
		
		return aValue;
	}
	
	@Override
	public String doColumnMath(DataProcessField aField,String aPriorValue, String aSign, String aValue)throws Exception{
		
		return aValue;
	}
	
	@Override
	public void shutdown() throws Exception{
		
	}
	
	/**
	 * Returns the current date when the value is empty or the field has no format. Otherwise it
	 * parses the value with that format, creating one DateUtil on first need and reusing it.
	 */
	protected Date getCurrentDate(String aValue,DataProcessField aField)throws Exception{
		Date today = null;
		if(aValue==null || aValue.equals(""))
			today = new Date();
		else{
			String format = aField.getFormat();
			if(format==null||format.equals("")){
				today = new Date();
			}else{
				if(dateUtil==null)
					dateUtil = new DateUtil();
				today = dateUtil.getDate(aValue, format
						);
			}
		}
		return today;
	}
	@Override
	public boolean isSkipDateFormat() {
		return skipDateFormat;
	}
	
	/**
	 * A null value becomes "", and "BLANK" in any letter case becomes a single space.
	 */
	protected String setFunctionValue(String aValue){
		String value = aValue;
		if(aValue == null){
			value = "";
		}else if(aValue.equalsIgnoreCase("BLANK")){
			value = " ";
		}
		
		return value;
	}
	
	/**
	 * Words are split on whitespace runs and rejoined with single spaces, so spacing collapses,
	 * and only the first token in each word is replaced. With apostrophes on, "id=$F{ID}," becomes
	 * "id='42'," when the field value is 42. Null or empty input is returned as is.
	 */
	protected String replaceValues(String aInStr, boolean aIncludeApos){
		String result = "";
		String apos = "";
		
		if(aInStr == null || aInStr.equals(""))
			return aInStr;

		if(aIncludeApos)
			apos = "'";
		
		String[] words = aInStr.split("\\s+");
		for (int i=0; i < words.length; i++){
				String word = words[i];
				if(i > 0)
					result = result + " ";
				int sIdx = -1;
				int eIdx = -1;
				sIdx = word.indexOf("$F{");
				if(sIdx<0){
					// $V{ is looked for only when the word has no $F{.
					sIdx = word.indexOf("$V{");
				}
				if(sIdx >= 0){
					// The first "}" in the word is used; one before the token start leaves the
					// word unchanged.
					eIdx = word.indexOf("}");
				}
				if(sIdx >= 0 && eIdx > sIdx){
					// The whole token, including its prefix and braces, is the name passed to the
					// engine.
					String paramName = word.substring(sIdx,eIdx+1);
					String sStr = "";
					String eStr = "";
					sStr = word.substring(0,sIdx);
					if(word.length() > eIdx+1)
						eStr = word.substring(eIdx+1,word.length());
		
					//Got value now
					String subVal = dataProcessEngine.getFieldValue(paramName);
					result = result + sStr + apos + subVal + apos + eStr;
				}else{
					result = result + word; 
				}
			
		}			
		return result;
	}
	
	public int getDefError() {
		return DEF_ERROR_CODE;
	}

}

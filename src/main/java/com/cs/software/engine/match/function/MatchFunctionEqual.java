/*
 * Decides whether an input value equals a match value: two nulls match, a single null does not,
 * strings compare ignoring case, dates compare by day difference, and any other type compares
 * numerically.
 */
package com.cs.software.engine.match.function;

import java.math.BigDecimal;
import java.util.Date;

public class MatchFunctionEqual extends MatchFunctionBase {
	
	private static final long serialVersionUID = -1378120010675134311L;
	private static final int DEF_ERROR_CODE = -9119;		// default error code for this class
	
	public boolean runFunction(Object anInputValue, Object aMatchValue, String aFunction, String aMatchEndValue) {
		
		int diffDays;
		Date compareDate;
		
		if(anInputValue == null) {
			if(aMatchValue == null) {
				return(true);
			
			} else {
				return(false);
			}
		}
		
		if(aMatchValue == null) {
			return(false);
		}
		
		if(anInputValue instanceof java.lang.String) {
			
			String inputStr = anInputValue.toString();
			String matchStr = aMatchValue.toString();
			
			if (inputStr.equalsIgnoreCase(matchStr)) {
				return (true);
			}
			
		} else if(anInputValue instanceof java.util.Date) {
			
			createDateUtil();
			
			// The match value is parsed with the MM/dd/yyyy pattern, and the dates match only when
			// the day difference is 0.
			compareDate = dateUtil.getDate(aMatchValue.toString(), "MM/dd/yyyy");
			diffDays = dateUtil.getDateDiffInDays((Date)anInputValue, compareDate);
			
			if (diffDays == 0) {
				return (true);
			}
			
		} else {
			
			// Any other input type goes through BigDecimal, so Integer 5 and match "5.00" both
			// become 5.0 and match. A non-numeric value throws NumberFormatException.
			double inputNum = new BigDecimal(anInputValue.toString()).doubleValue();
			double matchNum = new BigDecimal(aMatchValue.toString()).doubleValue();
			
			if(inputNum == matchNum) {
				return (true);
			}
		}
		
		return (false);
	}
	
	/**
	 * Returns the error code for this class 
	 * 
	 * @return error code for this class
	 */
	public int getDefError() {
		return(DEF_ERROR_CODE);
	}
	
}

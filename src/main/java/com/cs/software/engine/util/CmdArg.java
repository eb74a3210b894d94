package com.cs.software.engine.util;

/**
 * Value-taking command-line argument, never a switch. count caps how many values are accepted; -1
 * means unlimited. Only the latest value is kept.
 */
public class CmdArg implements CmdArgIntf{
	
	/*
	 * Constants
	 */
	private static final int DEF_ERROR_CODE = -9119;

	/**
	 *	Value
	 */
	private Object value;

	/**
	 *	Default Value
	 */
	protected Object defValue;
	
	/**
	 *	Description
	 */
	protected String desc;

	/**
	 *	Counter - max count
	 */
	protected int count;
	
	/**
	 *	Counter - current count
	 */
	protected int counter;

	/**	
	 *	Required to run?
	 */
	protected boolean reqFlag;
	
	/**
	 * CmdArg Constructor
	 * Sets required flag 
	 */
	public CmdArg(boolean aRequired, String aDescription){	
	
		// set description
		this.reqFlag = aRequired;
		this.desc = aDescription;
		// Accepts exactly one value and has no default.
		this.count = 1;
		this.counter = 0;		
		this.value = null;
		this.defValue = null;
	}
	
	/**
	 * CmdArg Constructor
	 * Sets required flag 
	 * Sets number of arguments to process
	 */
	public CmdArg(boolean aRequired, int aCount, Object aDef, String aDescription){	
	
		// set description
		this.reqFlag = aRequired;
		this.desc = aDescription;
		this.count = aCount;
		this.counter = 0;		
		// value starts at the default, so getValue returns the default until setValue is called.
		this.value = aDef;
		this.defValue = aDef;
	}

	/**
	 * Is switch?
	 */
	@Override
	public boolean isSwitch(){
		
		// set false
		return(false);
	}

	/**
	 * Is required?
	 */
	@Override
	public boolean isRequired() {

		// set value
		return(this.reqFlag);
	}

	/**
	 * Set the value switch.
	 */
	@Override
	public int setValueSwitch(boolean aBool) {
		
		// Not a switch; always returns 1 and ignores aBool.
		return(1);
	}

	/**
	 * Set the value.
	 */
	@Override
	public int setValue(Object aObj) {
				
		// check - for infinite count
		if(this.count != -1) {
			
			// check - counter
			if(this.counter >= this.count) {

				// Example: with count 2, the third call returns 1 and the second value remains.
				return(1);
			}
		}

		// set value
		this.value = aObj;
			
		// increment counter
		this.counter++;
		
		return(0);
	}

	/**
	 * Get max count arg.
	 */
	@Override
	public int getMaxCount() {
		
		return(this.count);
	}

	/**
	 * Get count arg.
	 */
	@Override
	public int getCount() {
		
		return(this.counter);
	}

	/**
	 * Set tag.
	 */
	@Override
	public void setTag(String aTag) { }

	/**
	 * Get tag.
	 */
	@Override
	public String getTag(int anArgNumber) { 
		
		return("");
	}

	/**
	 * Get value.
	 */
	@Override
	public String getValue() { 
		
		// check - value
		if(this.value == null) {
			
			return("");
		}
		
		return(this.value.toString());
	}

	/**
	 * Get value.
	 */
	@Override
	public String getValue(int anArgNumber) {
		
		// check - value
		if(this.value == null) {
			
			return("");
		}

		// anArgNumber is ignored because only the latest value is stored.
		return(this.value.toString());
	}
	
	@Override
	public String getDesc(){
		
		// check - descriptor
		if(this.desc == null) {
			
			return("");
		}

		return(this.desc);
	}
	
	@Override
	public boolean getValueSwitch(){
		
		return(false);
	}
	
	@Override
	public String printArg (String aTag) {

		String tmpDef;
		
		// Example: tag "f", count 1, default "x", desc "file" gives "-f {(1) x} Desc: file". An
		// optional argument is wrapped in brackets.
		if (this.defValue == null) {
			
			tmpDef = new String(" {(" + this.count + ")} Desc: " + this.desc);
			
		} else {
			
			tmpDef = new String(" {(" + this.count + ") " + this.defValue + "} Desc: " + this.desc);
		}
			
		if(this.reqFlag) {
			
			return (new String("-" + aTag + tmpDef));
			
		} else {
			return (new String("[-" + aTag + tmpDef + "]"));
		}
	}	
	
	public int getDefError(){
		
		return (DEF_ERROR_CODE);
	}

}

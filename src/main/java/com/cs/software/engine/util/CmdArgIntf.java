package com.cs.software.engine.util;

/**
 * One argument of a command line: its value, default, count and description.
 */
public interface CmdArgIntf {
	public boolean isSwitch();
	public boolean isRequired();
	public int setValueSwitch(boolean aBool);
	public int setValue(Object aObj);
	public int getMaxCount();
	public int getCount();
	public void setTag(String aTag);
	public String getTag(int anArgNumber);
	public String getValue();
	public String getValue(int anArgNumber);
	public String getDesc();
	public boolean getValueSwitch();
	public String printArg(String aTag);
}

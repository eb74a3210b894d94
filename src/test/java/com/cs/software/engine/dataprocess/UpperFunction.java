package com.cs.software.engine.dataprocess;

import com.cs.software.engine.dataprocess.function.FunctionBase;

/**
 * Test convert function: upper case, with $F{} references of the value replaced.
 */
public class UpperFunction extends FunctionBase {
	@Override
	public String doFunction(String aValue, String aFunction, DataProcessField aField) throws Exception {
		// A null value stays null instead of throwing.
		String value = replaceValues(aValue, false);
		return value == null ? null : value.toUpperCase();
	}
}

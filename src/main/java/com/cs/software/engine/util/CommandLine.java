package com.cs.software.engine.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses program arguments of the form -Name value against the arguments declared with initArg.
 */
public class CommandLine {
	private static final int DEF_ERROR_CODE = -9119;

	public static final int ERROR_UNKNOWN_ARG = 1;
	public static final int ERROR_MISSING_VALUE = 2;
	public static final int ERROR_TOO_MANY_VALUES = 3;
	public static final int ERROR_MISSING_ARG = 4;

	private String product;
	private String version;
	private Map<String, CmdArgIntf> argMap = new LinkedHashMap<String, CmdArgIntf>();

	public CommandLine(String aProduct, String aVersion) {
		product = aProduct;
		version = aVersion;
	}

	/**
	 * Declares an argument.
	 *
	 * @param aName name of the argument, given as -Name
	 * @param aRequired true if the argument must be given
	 * @param aCount how often the argument may be given
	 * @param aDefault default value
	 * @param aDescription description shown in the usage line
	 */
	public void initArg(String aName, boolean aRequired, int aCount, String aDefault, String aDescription) {
		argMap.put(aName, new CmdArg(aRequired, aCount, aDefault, aDescription));
	}

	/**
	 * Sets the values of the declared arguments.
	 *
	 * @param anArgs the program arguments
	 * @return int 0, or an error code > 0 after the error and the usage line are printed
	 */
	public int setArgs(String[] anArgs) {
		for (int i = 0; i < anArgs.length; i++) {
			CmdArgIntf arg = anArgs[i].startsWith("-") ? argMap.get(anArgs[i].substring(1)) : null;
			if (arg == null)
				return printError("Unknown argument: " + anArgs[i], ERROR_UNKNOWN_ARG);
			if (i + 1 >= anArgs.length)
				return printError("Missing value for argument: " + anArgs[i], ERROR_MISSING_VALUE);
			if (arg.setValue(anArgs[++i]) > 0)
				return printError("Too many values for argument: " + anArgs[i - 1], ERROR_TOO_MANY_VALUES);
		}
		for (Map.Entry<String, CmdArgIntf> entry : argMap.entrySet()) {
			if (entry.getValue().isRequired() && entry.getValue().getCount() == 0)
				return printError("Missing required argument: -" + entry.getKey(), ERROR_MISSING_ARG);
		}
		return 0;
	}

	/**
	 * Returns the value of an argument, its default when it was not given.
	 *
	 * @param aName name of the argument
	 * @return String the value, "" when there is none, null for an undeclared argument
	 */
	public String getParam(String aName) {
		CmdArgIntf arg = argMap.get(aName);
		if (arg == null)
			return null;
		return arg.getValue();
	}

	/**
	 * Returns the usage line listing every argument.
	 *
	 * @return String
	 */
	public String getUsage() {
		StringBuilder buf = new StringBuilder("Usage: ").append(product).append(" ").append(version);
		for (Map.Entry<String, CmdArgIntf> entry : argMap.entrySet()) {
			buf.append(" ").append(entry.getValue().printArg(entry.getKey()));
		}
		return buf.toString();
	}

	private int printError(String aMessage, int anErrorCode) {
		System.err.println(aMessage);
		System.err.println(getUsage());
		return anErrorCode;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

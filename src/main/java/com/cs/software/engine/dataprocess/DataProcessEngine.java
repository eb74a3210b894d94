package com.cs.software.engine.dataprocess;

import com.cs.software.engine.util.ClassCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current input row of a data process and gives the fields' values by the field rules:
 * the default value for an empty value, the template's mapping table, then each convert function.
 */
public class DataProcessEngine {
	private static final int DEF_ERROR_CODE = -9119;

	private final DataProcessConfigIntf config;
	private final DataProcessTemplateIntf template;
	private final Map<String, FunctionIntf> functions = new HashMap<String, FunctionIntf>();
	private final ClassCache classCache = new ClassCache();
	private Map<String, String> row = new HashMap<String, String>();

	public DataProcessEngine(DataProcessConfigIntf aConfig, DataProcessTemplateIntf aTemplate) {
		config = aConfig;
		template = aTemplate;
	}

	public DataProcessTemplateIntf getTemplate() {
		return template;
	}

	/**
	 * Sets the current row.
	 *
	 * @param aRow the row's values by upper case header name
	 */
	public void setRow(Map<String, String> aRow) {
		row = aRow;
	}

	/**
	 * Returns the input value of a field: the column of its name, else of its first alias name.
	 *
	 * @param aField the field
	 * @return String the value, null if the input has no such column
	 */
	public String getRawValue(DataProcessField aField) {
		String value = row.get(aField.getName().toUpperCase());
		String[] aliases = aField.getAliasName();
		if (value == null && aliases != null && aliases.length > 0)
			value = row.get(aliases[0].toUpperCase());
		return value;
	}

	/**
	 * Returns the value of a field by the field rules.
	 *
	 * @param aField the field
	 * @return String the value
	 * @throws Exception if a convert function fails
	 */
	public String getFieldValue(DataProcessField aField) throws Exception {
		String value = getRawValue(aField);
		if (value == null || value.isEmpty())
			value = aField.getDefaultValue();
		value = template.getMapValue(aField.getName(), value);
		if (aField.getConvert() != null) {
			for (String function : aField.getConvert())
				value = getFunction(function).doFunction(value, function, aField);
		}
		return value;
	}

	/**
	 * Returns the value of $F{name} (a field of the root block, else the input column) or $V{name} (a template variable).
	 *
	 * @param aName the field reference
	 * @return String the value, "" if there is none
	 */
	public String getFieldValue(String aName) {
		try {
			String name = aName.substring(3, aName.length() - 1);
			DataProcessField field = aName.startsWith("$V{") ? template.getVariable(name) : template.getRootBlock().getField(name);
			String value = field == null ? row.get(name.toUpperCase()) : getFieldValue(field);
			return value == null ? "" : value;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot get the value of " + aName, e);
		}
	}

	public void shutdown() throws Exception {
		for (FunctionIntf function : functions.values())
			function.shutdown();
		functions.clear();
	}

	private FunctionIntf getFunction(String aName) throws Exception {
		FunctionIntf function = functions.get(aName);
		if (function == null) {
			String className = config.getFunctionMap() == null ? null : config.getFunctionMap().get(aName);
			function = className == null ? null : (FunctionIntf) classCache.generateObject(className);
			if (function == null)
				throw new Exception("Function not found in the functionMap: " + aName);
			function.init(config, this);
			functions.put(aName, function);
		}
		return function;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

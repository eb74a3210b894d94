/*
 * Shared factory that supplies table definitions by reflection from the class named in
 * SCHEMA_DATA_CLASS. getInstance hands out one lazily created instance. getTableInfo builds the
 * schema object once, calls its init, then calls the per-table getter and caches the result by
 * table name. The constructor replaces the static cache, so each new instance discards earlier
 * entries.
 */
package com.cs.software.engine.schema;

import com.cs.software.api.Variables;
import com.cs.software.engine.util.ClassCache;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaFactory {
	public static String SCHEMA_DATA_CLASS = "com.cs.software.engine.schema.SchemaData";

	private final static int DEF_ERROR_CODE = -9119;

	private Object schemaObject;

	private static SchemaFactory schemaFactory;
	
	private static Map<String, TableInfoIntf> tableInfoMap;
	
	private ClassCache classCache;

	public SchemaFactory() {
		tableInfoMap = new ConcurrentHashMap<String, TableInfoIntf>();
	}

	public static SchemaFactory getInstance() {
		synchronized (SchemaFactory.class) {
			if (schemaFactory == null) {
					schemaFactory = new SchemaFactory();
			}
		}

		return schemaFactory;
	}

	
		
	/**
	 * Synchronized, so the schema object and classCache are created once. For "ORDERS" it invokes
	 * the one-argument getTable_ORDERS with false. Without that method, the result is null, or on
	 * the first call whatever init returned.
	 */
	public synchronized TableInfoIntf getTableInfo(String aTableName) throws Exception{
		TableInfoIntf tableInfo= tableInfoMap.get(aTableName);
		
		if (tableInfo != null) {
			return tableInfo;
		}
		
		if (classCache == null) {
			classCache = new ClassCache();
		}
		
		if (schemaObject == null) {
			schemaObject = classCache.generateObject(SCHEMA_DATA_CLASS);
			// init must take no arguments. Any other overload is ignored.
			Method m = getMethod(schemaObject.getClass().getName(), "init", 0);
			if (m != null) {
				tableInfo = (TableInfo) m.invoke(schemaObject);
			}
		}
		
		Method m = getMethod(schemaObject.getClass().getName(), "getTable_"+aTableName, 1);
		if (m != null) {
			tableInfo = (TableInfo) m.invoke(schemaObject, false);
			tableInfoMap.put(aTableName,tableInfo);
		}
		
		return tableInfo;

	}
	
	/**
	 * Looks the table up through the shared instance, not this one. The table's own data config is
	 * marked "U" before the save.
	 */
	public void saveTableInfo(String aTableName, Map<String, Object> aData, Long anUserId) throws Exception{
		SchemaFactory schemaFactory = SchemaFactory.getInstance();
		TableInfoIntf tableInfo = schemaFactory.getTableInfo(aTableName);
		SchemaDataConfig schemaDataConfig = tableInfo.getSchemaDataConfig();
		schemaDataConfig.setCrud("U");
		tableInfo.saveData(Variables.DS_MYSQL, aData, anUserId, schemaDataConfig, "Schema Factory");
	}	

	/**
	 * Returns the first method in array order with this name and parameter count. It relies on
	 * classCache already being set by getTableInfo.
	 */
	private Method getMethod(String aClassName, String aMethodName, int aCount) {
		Method[] ms = classCache.getMethods(aClassName);   
		String name;
		int count;
		for (int x=0; x < ms.length; x++) {
			name = ms[x].getName();
			count = ms[x].getParameterCount();
			if (aMethodName.equals(name) && count == aCount) {
				return ms[x];
			}
		}
		return null;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

package com.cs.software.engine.schema;

import com.cs.software.api.Variables;

/**
 * The table rules of the shipped schema (src/main/resources/schema.sql), one getTable_&lt;tableName&gt; method
 * a table, as SchemaFactory finds them by reflection.
 */
public class SchemaData {

	/**
	 * Prepares the schema data. No table is chosen before a getTable_ call, so it gives no table.
	 *
	 * @return TableInfo null
	 */
	public TableInfo init() {
		return null;
	}

	public TableInfo getTable_cs_setup_lookupgroup(boolean aLoadSetup) throws Exception {
		return getTable("cs_setup_lookupgroup", "LOOKUPGROUPID", "GROUPNAME", aLoadSetup);
	}

	public TableInfo getTable_cs_setup_lookup(boolean aLoadSetup) throws Exception {
		return getTable("cs_setup_lookup", "LOOKUPID", "LOOKUPGROUPID;TYPENAME", aLoadSetup);
	}

	public TableInfo getTable_cs_setup_javaclass(boolean aLoadSetup) throws Exception {
		return getTable("cs_setup_javaclass", "JAVACLASSID", "CLASSNAME", aLoadSetup);
	}

	public TableInfo getTable_cs_setup_table(boolean aLoadSetup) throws Exception {
		return getTable("cs_setup_table", "TABLEID", "TABLENAME", aLoadSetup);
	}

	public TableInfo getTable_cs_setup_tableinfo(boolean aLoadSetup) throws Exception {
		return getTable("cs_setup_tableinfo", "TABLEINFOID", null, aLoadSetup);
	}

	public TableInfo getTable_cs_security_user(boolean aLoadSetup) throws Exception {
		return getTable("cs_security_user", "USERID", "LOGINID", aLoadSetup);
	}

	public TableInfo getTable_cs_dataflow(boolean aLoadSetup) throws Exception {
		return getTable("cs_dataflow", "DATAFLOWID", "DATAFLOWNAME", aLoadSetup);
	}

	public TableInfo getTable_cs_dataflow_service(boolean aLoadSetup) throws Exception {
		return getTable("cs_dataflow_service", "DATAFLOWSERVICEID", "DATAFLOWID;STEPNUMBER", aLoadSetup);
	}

	public TableInfo getTable_cs_dataflow_serviceparam(boolean aLoadSetup) throws Exception {
		return getTable("cs_dataflow_serviceparam", "DATAFLOWSERVICEPARAMID", "DATAFLOWSERVICEID;PARAMNAME", aLoadSetup);
	}

	public TableInfo getTable_cs_dataflow_fork(boolean aLoadSetup) throws Exception {
		return getTable("cs_dataflow_fork", "DATAFLOWFORKID", "DATAFLOWSERVICEID;DATAFLOWID", aLoadSetup);
	}

	public TableInfo getTable_BSS_UTIL_JAVAEXTENSION(boolean aLoadSetup) throws Exception {
		return getTable("BSS_UTIL_JAVAEXTENSION", "JAVAEXTENSIONID", "EXT_TYPE;EXT_CLASSNAME", aLoadSetup);
	}

	/**
	 * Builds the rules of a table.
	 *
	 * @param aTableName the table
	 * @param aPrimaryKey its primary key
	 * @param aDuplicateFields the fields that find an existing row, separated by ;
	 * @param aLoadSetup true to take the rules saved in cs_setup_table where the table has them
	 * @return TableInfo
	 */
	private TableInfo getTable(String aTableName, String aPrimaryKey, String aDuplicateFields, boolean aLoadSetup) throws Exception {
		TableInfo tableInfo = new TableInfo();
		if (aLoadSetup && tableInfo.loadTableInfo(Variables.DS_MYSQL, aTableName))
			return tableInfo;
		tableInfo.setTableName(aTableName);
		tableInfo.setPrimaryKey(aPrimaryKey);
		tableInfo.setDuplicateFields(aDuplicateFields);
		return tableInfo;
	}
}

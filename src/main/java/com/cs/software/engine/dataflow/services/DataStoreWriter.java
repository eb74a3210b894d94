package com.cs.software.engine.dataflow.services;

import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.DataFlowServiceBase;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.schema.SchemaDataConfig;
import com.cs.software.engine.schema.SchemaFactory;
import com.cs.software.engine.schema.TableInfo;
import com.cs.software.engine.schema.TableInfoDB;
import com.cs.software.engine.schema.TableInfoIntf;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A data flow service used to store any Payload data into the application database.<br>
 * The following objects can be stored:<br>
 * <ul>
 * <li>TableInfo - Will save the TableInfo object and its children.</li>
 * <li>Map - Will store the map data with the table name taken from its "TABLENAME" entry or the message's "_TableName" parameter.</li>
 * <li>Otherwise the message parameters are stored with the table name from the "DS_TABLENAME" parameter.</li>
 * </ul>
 *
 */
public class DataStoreWriter extends DataFlowServiceBase
{
	private static final long serialVersionUID = 1L;

	private static final int DEF_ERROR_CODE = -9119;

	public static final String PARAM_TABLENAME = "DS_TABLENAME";

	protected DataStoreUtil dataStore = new DataStoreUtil();
	private TableInfoDB tableInfoDB;
	
	/**
	 * Default constructor.
	 * Will set the data store pool to the MySQL one by default.
	 */
	public DataStoreWriter()
	{
		dataStore.setDataStorePoolName(Variables.DS_MYSQL);
	}
	
	/**
	 * Stores the payload of the current message into the data store.
	 * On failure the error message is set and the error code is set to 1.
	 * 
	 * @return MessageIntf The processed message with its error code filled in.
	 */
	@Override
	public MessageIntf runService() 
	{
		MessageIntf msg = getMessage();

		try
		{
			// Copied into a new HashMap so the DF_ fields added below do not change the message's
			// own parameters.
			Map<String, Object> data = new HashMap<String, Object>(msg.getParams());
			Long userId = msg.getUserId();
			
			Object payLoadObject = workerService.getFieldDataFromMsg(msg, "Object");
			if(payLoadObject instanceof TableInfo)
			{
				TableInfo tableInfo = (TableInfo)payLoadObject;
				SchemaDataConfig schemaDataConfig = tableInfo.getSchemaDataConfig();
				
				// In this branch the message parameters are not saved; only the schema config's
				// data map is.
				data = schemaDataConfig.getDataMap();
				// One TableInfoDB is reused across calls, and setTableInfo retargets it each time.
				if(tableInfoDB == null)
				{
					tableInfoDB = new TableInfoDB();
					tableInfoDB.setDataStore(dataStore);
				}
					
				tableInfoDB.setTableInfo(tableInfo);
				tableInfoDB.saveData(Variables.DS_MYSQL, data, userId, schemaDataConfig, "Data Flow");
			}
			else if(payLoadObject instanceof Map)
			{
				Map<String, Object> dataMap = (Map<String, Object>)payLoadObject;
				// A "TABLENAME" entry in the payload takes precedence over the "_TableName"
				// message parameter.
				String tableName = (String)dataMap.get("TABLENAME");
				if(tableName == null)
					tableName = (String)msg.getParam("_TableName");
				
				// One Date is used for both timestamps so they always match.
				Date d = new Date();
				
				// The payload map itself gains the DF_ fields, so the caller sees them after the
				// save.
				dataMap.put("DF_USERID", userId);
				dataMap.put("DF_LOCALDATETIME", d);
				dataMap.put("DF_DATETIME", d);
				dataMap.put("DF_PROCESSEDFLAG", "true");
				
				dataStore.SaveData(tableName, dataMap, userId);
			}
			else
			{
				String tableName = (String)msg.getParam(PARAM_TABLENAME);
				Date d = new Date();
				
				data.put("DF_USERID", userId);
				data.put("DF_LOCALDATETIME", d);
				data.put("DF_DATETIME", d);
				data.put("DF_PROCESSEDFLAG", "true");
	
				dataStore.SaveData(tableName, data, userId);
			}
			
			// 0 is set only after the save completes. Any exception from any branch leaves 1 and
			// the exception message instead.
			msg.setErrorCode(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			msg.setErrorMessage(e.getMessage());
			msg.setErrorCode(1);
		}
		
		return msg;
	}
	
	/**
	 * Saves the Map data passed in with the table name passed in.<br>
	 * The schema version setup is used when saving the data.
	 * 
	 * @param aTableName The name of the table to store the data into.
	 * @param aData The data Map object holding the table data to store.
	 * @param anUserId The id of the user saving the data.
	 * 
	 * @throws Exception If an error condition occurs running the method.
	 */
	protected void saveTableInfo(String aTableName, Map<String, Object> aData, Long anUserId) throws Exception
	{
		SchemaFactory schemaFactory = SchemaFactory.getInstance();
		TableInfoIntf tableInfo = schemaFactory.getTableInfo(aTableName);
		SchemaDataConfig schemaDataConfig = tableInfo.getSchemaDataConfig();
		
		schemaDataConfig.setCrud("U");
		if(tableInfoDB == null)
		{
			tableInfoDB = new TableInfoDB();
			tableInfoDB.setDataStore(dataStore);
		}
			
		tableInfoDB.setTableInfo(tableInfo);
		tableInfoDB.saveData(Variables.DS_MYSQL, aData, anUserId, schemaDataConfig, "Data Flow");
	}
	
	@Override
	public ServicesIntf cloneService() throws Exception
	{
		return null;
	}

	/**
	 * Returns the default error code.
	 * 
	 * @return int The error code value to return on error conditions that arise within this web service class.
	 */
	public int getDefError()
	{
		return DEF_ERROR_CODE;
	}
}

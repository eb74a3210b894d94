package com.cs.software.engine.dataflow;

import com.cs.software.api.ServicesIntf;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.ClassCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes care of loading data-flow processes from the database tables.
 * Also manage loading "FORKTYPE" lookups from the "cs_setup_lookup" table.
 * 
 */
public class DataFlowFactory
{
	private static final int DEF_ERROR_CODE = -9119;
		
	private static final String DataFlowForksParamByIdRefName = "DataFlowForksParamById";
	private static final String DataFlowForksParamByIdSql = "SELECT F.*, D.DATAFLOWNAME "+
															"FROM cs_dataflow_fork F "+
															"INNER JOIN cs_dataflow D ON F.DATAFLOWID = D.DATAFLOWID "+
														    "WHERE DATAFLOWSERVICEID = ?";
	
	private static final String DataFlowByNameRefName = "DataFlowByName";
	private static final String DataFlowByNameSql = "SELECT F.*, L.TYPENAME "+
													"FROM cs_dataflow F "+
													"INNER JOIN cs_setup_lookup L on F.LOOKUPID_JOBTYPE = L.LOOKUPID "+
													"WHERE F.DATAFLOWNAME = ?";
	
	private static final String DataFlowServicesByIdRefName = "DataFlowServicesById";
	private static final String DataFlowServicesByIdSql = "SELECT S.*, J.CLASSNAME, J.JAVACLASSINTF "+
														  "FROM cs_dataflow_service S "+
														  "INNER JOIN cs_setup_javaclass J ON S.JAVACLASSID_SERVICE = J.JAVACLASSID "+
														  "WHERE S.DATAFLOWID = ? ORDER BY S.STEPNUMBER";
	
	private static final String DataFlowServicesParamByIdRefName = "DataFlowServicesParamById";
	private static final String DataFlowServicesParamByIdSql = "SELECT * FROM cs_dataflow_serviceparam WHERE DATAFLOWSERVICEID = ?";
	
	private static final String ForkTypeLookupRefName = "ForkTypeLookup";
	private static final String ForkTypeLookupSql = "SELECT L.LOOKUPID, L.TYPEVALUE from cs_setup_lookup L "+
													"INNER JOIN cs_setup_lookupgroup G "+
													"ON L.LOOKUPGROUPID = G.LOOKUPGROUPID AND G.GROUPNAME = 'FORKTYPE'";
	
	private static DataFlowFactory factory = null;
	
	private ClassCache classCache = new ClassCache();
	private DataStoreUtil dataStoreUtil = null;
	private Map<String, DataFlowProcess> dataFlowProcessMap = new HashMap<String, DataFlowProcess>();
	private Map<Long, String> forkTypes = new HashMap<Long, String>();

	/**
	 * Get the singleton instance of the data flow factory.
	 * 
	 * @return DataFlowFactory The factory object.
	 * @throws Exception If an error condition occurs.
	 */
	public static synchronized DataFlowFactory getInstance() throws Exception
	{
		if(factory == null)
			factory = new DataFlowFactory();
		
		return factory;
	}
	
	/**
	 * Factory constructor. 
	 * 
	 * @throws Exception If an error condition occurs.
	 */
	public DataFlowFactory() throws Exception
	{
	}

	/**
	 * Resolves the text string passed in when a fork is trying to determine how to continue.<br>
	 * It uses the current data store connection (should be the rule service one) to retrieve the
	 * lookup data from the "cs_setup_lookup" table along with storing it in the cache for the next call.<br><br>
	 * <b>NOTE:</b> This method is synchronized to prevent data stores collisions while using other methods in
	 * 				this class.
	 * 
	 * @param aPoolName The data store pool name to retrieve data from.
	 * @param aLookupId The forking lookup id.
	 * @return String The type value found in the "cs_setup_lookup" table for the lookup id passed in.
	 * @throws Exception If an error condition occurs.
	 */
	public synchronized String getDataFlowForkType(String aPoolName, Long aLookupId) throws Exception
	{
		// Cache hit returns without touching the database. A miss reloads the whole FORKTYPE
		// group, so one query fills the cache for every fork type. An id not in the group returns
		// null and is not cached, so it is queried again on the next call.
		String forkType = forkTypes.get(aLookupId);
		if(forkType != null)
			return forkType;
		
		// The pool name only takes effect on the first call to any loading method in this class.
		// After that the same DataStoreUtil and pool are reused, and later pool names are ignored.
		if(dataStoreUtil == null)
		{
			dataStoreUtil = new DataStoreUtil();
			dataStoreUtil.setDataStorePoolName(aPoolName);
		}
		
		DataView dataView = dataStoreUtil.getData(ForkTypeLookupRefName, ForkTypeLookupSql, null);
		for(int p = 0; p < dataView.getRowCount(); p++)
		{
			Long id = (Long)dataView.getField(p, "LOOKUPID");
			String type = dataView.getFieldStr(p, "TYPEVALUE");
			forkTypes.put(id, type);
			
			// Compared by value because two equal Long objects need not be the same instance.
			// aLookupId must not be null once the lookup returns rows.
			if(id.longValue() == aLookupId.longValue())
				forkType = type;
		}
		
		return forkType;
	}
	
	/**
	 * Gets the fork records for the data flow service.<br>
	 * <b>NOTE:</b> This method is synchronized to prevent data stores collisions while using other methods in
	 * 				this class.
	 * 
	 * @param aPoolName The data store pool name to retrieve data from.
	 * @param aDataFlowServiceId The id of the data flow service whose forks are loaded.
	 * @return List<Map<String, Object>> The fork records found for the service.
	 * @throws Exception If an error condition occurs.
	 */
	public synchronized List<Map<String, Object>> getDataFlowServiceForks(String aPoolName, Long aDataFlowServiceId) throws Exception
	{
		if(dataStoreUtil == null)
		{
			dataStoreUtil = new DataStoreUtil();
			dataStoreUtil.setDataStorePoolName(aPoolName);
		}

		List<Object> sqlParams = new ArrayList<Object>();
		List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
		sqlParams.add(aDataFlowServiceId);
		
		// Fork records are not cached, so every call queries again. No forks gives an empty list,
		// not null.
		DataView dataView = dataStoreUtil.getData(DataFlowForksParamByIdRefName, DataFlowForksParamByIdSql, sqlParams);
		for(int p = 0; p < dataView.getRowCount(); p++)
		{
			Map<String, Object> serviceParam = dataView.getDataMap(p);
			paramList.add(serviceParam);
		}
		
		return paramList;
	}
	
	
	/**
	 * Using the name of a data flow process it'll load all services associated with it.
	 * 
	 * @param aPoolName The data store pool name to retrieve data from.
	 * @param aName The name of the data-flow to load.
	 * @return DataFlowProcess The data flow object.
	 * @throws Exception If an error condition occurs.
	 */
	public synchronized DataFlowProcess loadDataFlow(String aPoolName, String aName) throws Exception
	{
		// Flows are cached by name for the life of the factory. A name with no matching row
		// returns null and is not cached, so it is looked up again next time.
		DataFlowProcess dfProcess = dataFlowProcessMap.get(aName);
		
		if(dfProcess != null)
			return dfProcess;
		
		if(dataStoreUtil == null)
		{
			dataStoreUtil = new DataStoreUtil();
			dataStoreUtil.setDataStorePoolName(aPoolName);
		}
		
		List<Object> sqlParams = new ArrayList<Object>();
		List<Object> sqlParams2 = new ArrayList<Object>();
		List<Object> sqlParams3 = new ArrayList<Object>();
		sqlParams.add(aName);
		
		
		DataView dataView = dataStoreUtil.getData(DataFlowByNameRefName, DataFlowByNameSql, sqlParams);
		// Only the first row is used if several flows share the name.
		if(dataView.getRowCount() > 0)
		{
			dfProcess = new DataFlowProcess();
			
			Long id = (Long)dataView.getField(0, "DATAFLOWID");
			dfProcess.setDataFlowId(id);
			dfProcess.setCompanyId((Long)dataView.getField(0, "COMPANYID"));
			dfProcess.setFirmId((Long)dataView.getField(0, "FIRMID"));
			dfProcess.setJobTypeId((Long)dataView.getField(0, "LOOKUPID_JOBTYPE"));
			dfProcess.setDataFlowName(dataView.getFieldStr(0, "DATAFLOWNAME"));
			dfProcess.setJobType(dataView.getFieldStr(0, "TYPENAME"));
			sqlParams2.add(id);
			
			// Services come back ordered by STEPNUMBER, so row 0 is the lowest step and becomes
			// the start service.
			DataView dataView2 = dataStoreUtil.getData(DataFlowServicesByIdRefName, DataFlowServicesByIdSql, sqlParams2);
			for(int i = 0; i < dataView2.getRowCount(); i++)
			{
				Map<String, Object> service = dataView2.getDataMap(i);
				Long serviceId = (Long)dataView2.getField(i, "DATAFLOWSERVICEID");
				List<Map<String, Object>> paramList = new ArrayList<Map<String, Object>>();
				// The parameter list is reused for each service, so it is cleared first to keep
				// exactly one bind value.
				sqlParams3.clear();
				sqlParams3.add(serviceId);
				
				DataView dataView3 = dataStoreUtil.getData(DataFlowServicesParamByIdRefName, DataFlowServicesParamByIdSql, sqlParams3);
				for(int p = 0; p < dataView3.getRowCount(); p++)
				{
					Map<String, Object> serviceParam = dataView3.getDataMap(p);
					paramList.add(serviceParam);
				}
				
				dataView3.clearTableData();
				// Each service map carries its own parameter rows under "PARAMLIST". A service
				// with no parameters gets an empty list.
				service.put("PARAMLIST", paramList);
				dfProcess.addService(service);
				
				if(i == 0)
					dfProcess.addStartService(service);
			}
			
			dataView2.clearTableData();
			// Cached only after all services and parameters have been added, so a half-built flow
			// is never stored.
			dataFlowProcessMap.put(aName, dfProcess);
		}
		
		dataView.clearTableData();
		
		return dfProcess;
	}

	/**
	 * Get a data-flow service instance using the name of the data-flow and the step number
	 * of the service.
	 * 
	 * @param aPoolName The data store pool name to retrieve data from.
	 * @param aName The name of the data-flow the service belongs to.
	 * @param aStepNumber The step number of the service.
	 * @return Map<String, Object> An map containing the service information.
	 * @throws Exception If an error condition occurs.
	 */
	public synchronized Map<String, Object> loadDataFlowService(String aPoolName, String aName, Integer aStepNumber) throws Exception
	{
		DataFlowProcess dfProcess = dataFlowProcessMap.get(aName);
		
		if(dfProcess == null)
			dfProcess = loadDataFlow(aPoolName, aName);
		
		// The step is fetched with force set, so an inactive step is returned as is rather than
		// redirected through "PASSGOTO".
		if(dfProcess != null)
			return dfProcess.getService(aStepNumber, true);
		else
			return null;
	}
	
	/**
	 * Retrieve an instance of the service object using the class name of the service.
	 * 
	 * @param aClassName The name of the java class to create the instance of.
	 * 
	 * @return ServicesIntf The instance of the service object created.
	 */
	public synchronized ServicesIntf getServiceObject(String aClassName) throws Exception
	{
		// The class must implement ServicesIntf, or the cast throws ClassCastException.
		return (ServicesIntf)classCache.generateObject(aClassName);
	}
	
	public int getDefError()
	{
		return DEF_ERROR_CODE;
	}
}

package com.cs.software.engine.timer;

import com.cs.software.api.TimerTaskIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.util.ClassCache;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Base for scheduled tasks. run() does nothing, so subclasses supply the work. The row saved or
 * removed is whatever init placed in dataMap.
 */
public class TimerTaskBase extends TimerTask implements TimerTaskIntf {
	
	/*
	 * Constants
	 */
	private static final String LoadAdminIdRefName = "LoadAdminId";	
	/**
	 * Matches every user whose login starts with "admin@"; setAdmin takes only the first row
	 * returned.
	 */
	private static final String LoadAdminIdSql = "SELECT USERID"
			                                   + " FROM cs_security_user"
			                                   + " WHERE LOGINID LIKE 'admin@%'";

	/**
	 * data map 
	 */
	protected Map<String, Object> dataMap;
	
	/**
	 * data store
	 */
	private DataStoreUtil dataStore;
	
	/**
	 * timer message
	 */
	protected TimerMessage timerMsg;	
	
	/**
	 * class cache
	 */
	protected ClassCache classCache;

	/**
	 * timer id
	 */
	protected Long timerId;
	
	/**
	 * admin id
	 */
	protected Long adminId;
	
	@Override
	public void run() {	}

	/**
	 * aData must not be null. It is copied, so later changes to the caller's map don't reach this
	 * task. A missing TIMER_MESSAGE entry leaves timerMsg null.
	 */
	@Override
	public void init(Map<String, Object> aData) throws Exception {

		// init - data map
		this.dataMap = new HashMap<String, Object>(aData);
		
		// init - timer message
		this.timerMsg = (TimerMessage)this.dataMap.get("TIMER_MESSAGE");
	}
	
	@Override
	public TimerMessage getTimerMessage() {
		return (this.timerMsg);
	}

	@Override
	public Long getTimerId() {
		return (this.timerId);
	}
	
	@Override
	public void setTimerId(Long aTimerId) {
		this.timerId = aTimerId;
	}
	
	@Override
	public void saveTaskToDatabase(Long anUserId) throws Exception {
	
		// check - data store util
		if(this.dataStore == null) {
			
			// init - data store util
			this.dataStore = new DataStoreUtil();
			this.dataStore.setDataStorePoolName(Variables.DS_MYSQL);
		}
		
		// save data to database
		this.dataStore.SaveData("cs_dataflow_timer", this.dataMap, anUserId);
		// The id is taken from dataMap after the save; if the map holds no TIMERID then, timerId
		// becomes null.
		this.timerId = (Long)this.dataMap.get("TIMERID");
	}
	
	@Override
	public void removeTaskFromDatabase(Long anUserId) throws Exception {
		
		// check - data store util
		if(this.dataStore == null) {
			
			// init - data store util
			this.dataStore = new DataStoreUtil();
			this.dataStore.setDataStorePoolName(Variables.DS_MYSQL);
		}
		
		// delete record
		this.dataMap.put("_DeleteRecord", new Boolean(true));
		this.dataStore.SaveData("cs_dataflow_timer", this.dataMap, anUserId);
	}

	@Override
	public void cleanUp() throws Exception {
		
		// clean up data store
		if(this.dataStore != null) {
			this.dataStore.shutdown();
		}
		// After cleanUp, dataMap is null and init must run again before saving or removing.
		this.dataStore = null;

		// clean up data map
		if(this.dataMap!= null) {
			this.dataMap.clear();
		}
		this.dataMap = null;		
	}	

	/**
	 * Returns the argument unchanged; its only side effect is creating classCache on first call.
	 */
	public String getPassword (String aEnCryptedPassword) {
		
		// init - class cache
		if (this.classCache == null){
			
			this.classCache = new ClassCache();
		}
		
		// return password as given
		return (aEnCryptedPassword);
	}	
	
	/**
	 * set admin id
	 */
	protected void setAdmin() throws Exception {
		
		// check - data store util
		if(this.dataStore == null) {
			
			// init - data store util
			this.dataStore = new DataStoreUtil();
			this.dataStore.setDataStorePoolName(Variables.DS_MYSQL);
		}

		// check - admin id
		if(this.adminId == null) {
			
			// set admin id
			DataView dataView = this.dataStore.getData(LoadAdminIdRefName, LoadAdminIdSql, null);
			// With no admin row, adminId stays null and the query runs again on the next call.
			if(dataView.getRowCount() > 0) {
				this.adminId = ((Long)dataView.getField(0, "USERID"));
			}
			dataView.clearTableData();
		}
	}	
}

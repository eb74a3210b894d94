package com.cs.software.engine.dataflow.services;

import com.cs.software.api.EngineIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.api.Schema;
import com.cs.software.api.ServicesIntf;
import com.cs.software.api.Variables;
import com.cs.software.engine.DataFlowMessage;
import com.cs.software.engine.DataFlowServiceBase;
import com.cs.software.engine.JVMService;
import com.cs.software.engine.dataflow.DataFlowEngine;
import com.cs.software.engine.dataflow.DataFlowFactory;
import com.cs.software.engine.dataflow.DataFlowProcess;
import com.cs.software.engine.dataflow.DataFlowQueue;
import com.cs.software.engine.schema.SchemaConfigIntf;
import com.cs.software.engine.schema.TableInfo;
import com.cs.software.engine.timer.TimerMessage;
import com.cs.software.engine.timer.TimerQueue;
import com.cs.software.engine.util.ClassCache;
import com.cs.software.engine.util.DateUtil;
import com.cs.software.engine.util.JSONUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves a data flow job one step per message and records each step in the queue, history and stats
 * tables through DataFlowQueue.
 */
public class DataFlowWorker extends DataFlowServiceBase {
   private static final int    DEF_ERROR_CODE    			   = -9119;
   private static final long   serialVersionUID               = 8048962306024554479L;
   private static final String SEPERATOR_STEPNUMBER  = "::";   
   private static final String SEPERATOR_JOB  = ";;";    
    
   protected Object               payLoadObject;
   protected SchemaConfigIntf     schemaConfig;
   protected  MessageIntf         initMessage;
   /**
    * Shared by all workers and created on first use.
    */
   protected static DataFlowFactory dataFlowFactory;
   private 	 DataFlowProcess 	  dataFlowProcess;
   protected ClassCache           classCache;
   protected DataFlowQueue        dataFlowQueue;
   
   /**
    * This is the default constructor 
    */
   
   public DataFlowWorker()  throws Exception {
      super(); 
      this.databasePoolName = Variables.DS_MYSQL;
   }
 
   /**
    * This method loads the data flow choices based on the data flow name
    * @param aJobName - data flow name
    * @throws Exception - Standard error handler
    */  
   public void loadJob(String aJobName ) throws Exception {
	   
	    // load a new process
	    if (dataFlowFactory == null) {
	    	dataFlowFactory =  DataFlowFactory.getInstance();
	    }

	    dataFlowProcess = dataFlowFactory.loadDataFlow( databasePoolName, aJobName );

   }
    
   /**
    * This is the main service that will reset the data from a payload and take the next step in the multi-step workflow.
    * @return Message - this is the message that is popped off the message queue
    */
  
   @Override
   public MessageIntf runService() {
	  
	   try {
		   MessageIntf currentMsg;
		   MessageIntf newMsg = null;
		   currentMsg = this.getMessage();
	   
		   // Drains messages until none is left. routeJob clears the current message first and
		   // only puts it back for the "INPROCESS" route, so any other route ends the loop.
		   while (currentMsg != null)  {
			   engine = (EngineIntf) currentMsg.getParam("__Engine");
			   newMsg =  processJob(currentMsg);
			   
			   if (newMsg != null) {
				   this.routeJob(newMsg);
			   } else {
				   this.setMessage(null);
			   }
			   // load up the next message if there is one
			   currentMsg = this.getMessage();
		   }
	   } catch (Exception e) {
		   // runService cannot throw checked exceptions, so failures are wrapped.
		   throw new RuntimeException(e);
	   }

	   return null;
   }
           
   /**
    * This is the main service that will reset the data from a payload and take the next step in the multi-step workflow.
    * @return MessageIntf - this is the message that is popped off the message queue
    * @throws Exception - Standard error handler
    */
   
   public MessageIntf processJob(MessageIntf aMsg) throws Exception {
	   
	   try {
		  // reset the payload object
	      payLoadObject = null;
		   
	      String jobName = aMsg.getCurrentDataFlow();
	      Long   userId  = aMsg.getUserId();
	      DataFlowMessage msg  = (DataFlowMessage) aMsg;
	      
	      if ( dataFlowQueue == null)  dataFlowQueue   = new DataFlowQueue();
	      dataFlowQueue.setUserId(userId);
	      
	      // load up a new data flow process if a different one is called
	      if (dataFlowProcess == null || !jobName.equals(dataFlowProcess.getDataFlowName())) {
	    	  this.loadJob(jobName);
	      }
	      
	      aMsg.setJobType(dataFlowProcess.getJobTypeId().toString());
	      aMsg.setParam("__Firm ID", dataFlowProcess.getFirmId());
	      aMsg.setParam("__Company ID", dataFlowProcess.getCompanyId());
	      aMsg.setParam("__Data Flow ID", dataFlowProcess.getDataFlowId());

	      String threadName    = JVMService.getInstance().getJvmId() + "_" + Thread.currentThread().getName();
	      String dataFlowQueueId = msg.getDataFlowQueueId();
	      String jobType  = aMsg.getJobType(); // Type ID
	      String jobIdentifier  = aMsg.getJobIdentifier();
	      String jobIdentifierParent  = aMsg.getJobIdentifierParent();
	      Long parentDataFlowId  = (Long) aMsg.getParam("__Parent Data Flow ID");
	      Long parentDataFlowServiceId  = (Long) aMsg.getParam("__Parent DF Service ID");
	      String parentStepNumber      = aMsg.getDataFlowParentStepNumber();
	      
	      Map<String,Object> jobData = null;

	      // add in new job if not in the queue
		  if (dataFlowQueueId == null) {
			  jobData = new HashMap<String,Object>();
			  jobData.put("THREADID", threadName);
			  jobData.put("JOBPROCESSTYPE", "S");
			  jobData.put("LOOKUPID_JOBTYPE", jobType);
			  jobData.put("JOBIDENTIFIER", jobIdentifier);
			  jobData.put("JOBIDENTIFIER_PARENT", jobIdentifierParent);
			  jobData.put("DATAFLOWID_PARENT", parentDataFlowId);
			  jobData.put("DATAFLOWSERVICEID_PARENT", parentDataFlowServiceId);
			  jobData.put("STEPNUMBER_PARENT", parentStepNumber);
			  jobData.put("STEPNUMBER", "-1");
			  jobData.put("DATAFLOWID", aMsg.getParam("__Data Flow ID"));
			  jobData.put("FIRMID", aMsg.getParam("__Firm ID"));
			  jobData.put("COMPANYID", aMsg.getParam("__Company ID"));
			  jobData.put("TABLENAME", aMsg.getParam("__Record Type"));
			  jobData.put("TABLEKEY", aMsg.getParam("__Record Key"));
			  jobData.put("MANUALAPPROVAL", new Boolean(true));
			  jobData.put("UPDATED", Schema.NOTUPDATEDFLAG);
			  msg.setCurrentStepNumber(-1);
			  msg.setCurrentServicePass(true);
			  dataFlowQueue.updateDataFlowQueues(jobData);
			  dataFlowQueue.updateDataFlowHistory(jobData);
			  Long id = dataFlowQueue.getCurrentDataFlowQueueId();
			  dataFlowQueueId = id.toString();
		  }
		  
		  MessageIntf newMsg = null;
		  
		  if (dataFlowQueueId != null) {
			  if (jobData == null) {
			     jobData = dataFlowQueue.loadDataFlowQueue(dataFlowQueueId);
			  }
			  
			  if (jobData != null) {
				 Map<String, Object> serviceData = null; 
	 		     boolean status = msg.isPassedStatus();
	 		     int stepNumber  = msg.getCurrentStepNumber();
	 			 
	 		     // find out next step and service to be executed
	 			 if (stepNumber == -1) {
	 				serviceData = dataFlowProcess.getStartService();
	 				stepNumber = (Integer) serviceData.get("STEPNUMBER");
	 				jobData.put("STEPNUMBER", serviceData.get("STEPNUMBER"));
	 			 } else {
	 				// get service based on step number
	 				serviceData = dataFlowProcess.getService(new Integer(stepNumber), true);
	 				
	 				if (serviceData != null) {
	 					if (status) {
	 						stepNumber = (Integer) serviceData.get("PASSGOTO");
	 					} else {
	 						stepNumber = (Integer) serviceData.get("FAILGOTO");
	 					}
	 					
	 				}
	 				
	 				// A target of zero or less leaves serviceData null, and the job is then closed
	 				// in the else branch below.
	 				if (stepNumber > 0) {
	 					Integer tmpStepNumber = new Integer(stepNumber);
		 				jobData.put("STEPNUMBER", tmpStepNumber);
		 				serviceData = dataFlowProcess.getService(tmpStepNumber, false);
	 				} else {
	 					serviceData = null;
	 				}
	 			 }
	 			 
	 			 // get the status for the current service and set up for status table
			     Boolean forkService = null;
				 if (serviceData != null) {
					 // do all of the work to get the current job service processed and update new status
					 jobData.put("UPDATED", Schema.NOTUPDATEDFLAG);
		 		     jobData.put("DATAFLOWSERVICEID", serviceData.get("DATAFLOWSERVICEID"));
		 		     // The row is flagged as in progress before the service runs.
		 		     // updateMessageStatus clears the flag afterwards.
		 		     jobData.put("DF_PROCESSINGFLAG", BOOLEAN_TRUE);
		 		     jobData.put("DF_USERID", userId);
		 		     jobData.put("DF_PROCESSEDFLAG", BOOLEAN_FALSE);
		 		     jobData.put("DF_PASEDFLAG", BOOLEAN_FALSE);
					 dataFlowQueue.updateDataFlowQueues(jobData);
					 dataFlowQueue.updateDataFlowHistory(jobData);

					 // determine if service is a normal service or a fork service
					 forkService =  (Boolean) serviceData.get("DATAFLOWFORK");
					 if (forkService != null && forkService == true ) {
						 Long forkTypeId = (Long) serviceData.get("LOOKUPID_FORK");  // fork type id
						 String forkType =  dataFlowFactory.getDataFlowForkType(databasePoolName, forkTypeId);
						 // A fork without a selected type defaults to "FJ".
						 if (forkType == null) forkType = "FJ";  // default to a Fork join if a fork type not selected
						 jobData.put("JOBPROCESSTYPE", forkType);
						 msg.setCurrentService((String) serviceData.get("STEPNAME"));
						 newMsg = this.processServiceFork(aMsg, serviceData, jobData);
					 } else {
						 // Service type and execution (immediate) 
						 jobData.put("JOBPROCESSTYPE", "S");
						 msg.setCurrentService((String) serviceData.get("STEPNAME"));

						 newMsg = this.processService(msg, serviceData, jobData);

						 // add timer to the job if one is involved
			 			Long timerDuration = (Long) serviceData.get("LOOKUPID_TIMERDURATION");
			 			Integer timerValue = (Integer) serviceData.get("TIMERVALUE");
			 			// A timer is sent only when both the duration lookup and the value are
			 			// set.
			 			if  (timerDuration != null && timerValue != null ) {
			 				
			 				// retrieve the saved approval process mechanism
			 				Boolean timerPass = (Boolean) serviceData.get("TIMERPASSFLAG");
			 				if (timerPass == null) timerPass = EngineIntf.BOOLEAN_FALSE;
			 				
							TimerMessage timer = new TimerMessage("Data Flow", "com.cs.software.engine.dataflow.TimerTaskDataFlow", userId);
	
							timer.setJobIdentifier(jobIdentifier);
							timer.setJobType(jobType); 
						    timer.setDataFlowQueueId( new Long(dataFlowQueueId) );
						    timer.setForcedWorkflowApproval(timerPass);
							timer.setCurrentDataFlow( msg.getCurrentDataFlow() );
							timer.setCurrentService( msg.getCurrentService() );
							timer.setParam("DATAFLOWSERVICEID", serviceData.get("DATAFLOWSERVICEID"));
							timer.setParams(newMsg.getParams());

							Date d = new Date();
							DateUtil dateUtil = new DateUtil();
							timer.setStartDate(d);
							// The timer ends TIMERVALUE seconds from now; for example, 300 puts
							// the end date five minutes ahead. The duration lookup only has to be
							// present and is not used in this offset.
							Date ed = dateUtil.addSeconds(d, timerValue);
							timer.setEndDate(ed);
							timer.setRepeatInterval(0L);
							((DataFlowEngine)engine).sendTimerMessage(timer);
			             } 
					 } 
				 } else {
					 // no active step follows: the flow ends
					 msg.setNextStatusStepNumber(true, 0);
					 msg.setNextStatusStepNumber(false, 0);
					 msg.setMessageComplete(true);
					 newMsg = msg;
				 }

				 // update message status
				 newMsg = this.updateMessageStatus(dataFlowQueueId, newMsg, jobData);
				 
				 // check to see if current message is a fork service
				 dataFlowQueue.loadDataFlowQueueTask(jobIdentifier);
		 	     String jobProcessType = (String) jobData.get("JOBPROCESSTYPE");
		 		 boolean complete = dataFlowQueue.isDataFlowTaskComplete(jobProcessType);
		 		 
		 		 // Unfinished tasks remain under this job, such as open fork branches, so nothing
		 		 // is routed now. The join happens in routeJob when the last sub-job ends.
		 		 if (complete == false) {
		 			return null;
		 		 }
		  

			  }  //end if "jobData != null"
		  } // end if "dataFlowQueueId != null"
		  
		  // Forked messages are not handed back for routing.
		  if (msg.isForkedStatus() == false) return newMsg;
		  else  return null;
 
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   }
   }

   private MessageIntf updateMessageStatus(String aDataFlowQueueId, MessageIntf aMsg, Map<String, Object> aJobData) throws Exception {
	   DataFlowMessage newMsg = (DataFlowMessage) aMsg;
	   newMsg.setDataFlowQueueId(aDataFlowQueueId);
	   
	   // get the status for the current service and set up for status table
	    aJobData.put("DF_PROCESSINGFLAG", BOOLEAN_FALSE);
		// A complete step is marked processed, any open timer is cleared, and the service's pass
		// or fail result is copied to the message so the next goto can be chosen.
		if (aMsg.isMessageComplete() == true) {
			
			aJobData.put("DF_PROCESSEDFLAG", BOOLEAN_TRUE);
			
			// clear the timer if one is involved
			Long timerId = (Long) aJobData.get("TIMERID");
			if (timerId != null) {
				TimerQueue timerQueue = new TimerQueue();
				timerQueue.clearTimerEvent(timerId);
				aJobData.put("TIMERID", null);
			}
			
			// set it if the message was complete or not, and pass or fail
			if ( aMsg.isCurrentServicePass() == true) {
				aJobData.put("DF_PASEDFLAG", BOOLEAN_TRUE);
				newMsg.setCurrentServicePass(true);
				newMsg.setPassedStatus(true);
			} else {
				aJobData.put("DF_PASEDFLAG", BOOLEAN_FALSE);
				newMsg.setCurrentServicePass(false);
				newMsg.setPassedStatus(false);
			}
		} else {
			aJobData.put("MANUALAPPROVAL", new Boolean(false));
			
			// determine what the process type for the job should be, if a timer is thrown
			Object timerId = aJobData.get("TIMERID");
			Object emailId = aJobData.get("EMAILSTATSID");
			
			// a timer without an email means a timer job, otherwise manual approval
			if (timerId != null && emailId == null) {
				aJobData.put("JOBPROCESSTYPE", "T");
			} else {
				aJobData.put("JOBPROCESSTYPE", "M");
				aJobData.put("MANUALAPPROVAL", new Boolean(true));
			}
			
			aJobData.put("DF_PROCESSEDFLAG", BOOLEAN_FALSE);
		} 
		
		aJobData.put("UPDATED", Schema.NOTUPDATEDFLAG);
		dataFlowQueue.updateDataFlowHistory(aJobData);
		dataFlowQueue.updateDataFlowQueues(aJobData);
		
		return newMsg;
   }

   private MessageIntf processService(MessageIntf aMsg, Map<String, Object> aServiceData, Map<String, Object> aJobData) throws Exception {
	
	   String errorMsg = null;
	   try {
			aJobData.put("JAVACLASSID_SERVICE", aServiceData.get("JAVACLASSID_SERVICE"));
			dataFlowQueue.updateDataFlowStats(aJobData, false, null);
	
		    //the code below needs to instantiate the correct service type and execute
			ServicesIntf service = null;
			String currentDataFlow = aMsg.getCurrentDataFlow();
			String currentService = aMsg.getCurrentService();
			String serviceClassName = (String) aServiceData.get("CLASSNAME");
			
			if (classCache == null) classCache = new ClassCache();
			service =  (ServicesIntf) classCache.generateObject(serviceClassName);

			if (service != null) {
				Integer serviceStepNumber = (Integer) aServiceData.get("STEPNUMBER");
				Integer servicePassStepNumber = (Integer) aServiceData.get("PASSGOTO");
				Integer serviceFailStepNumber = (Integer) aServiceData.get("FAILGOTO");
				String serviceDisplayName = (String) aServiceData.get("STEPNAME");

				service.setServiceDisplayName(serviceDisplayName);
				service.setServiceName(currentService);
				aMsg.setCurrent(currentDataFlow, currentService, serviceStepNumber, servicePassStepNumber, serviceFailStepNumber,  aMsg.getJobType(), aMsg.getJobIdentifier());
				
				// insert the lists into the message data
				List<Map<String, Object>> paramList = (List<Map<String, Object>>) aServiceData.get("PARAMLIST");
				if ( paramList != null) {
					for (int i=0;i <  paramList.size(); i++) {
						Map<String, Object> param = paramList.get(i);
						String key = (String) param.get("PARAMNAME");
						Object value = param.get("PARAMVALUE");
						
						if (value != null) {
							// "$P{name}" takes the value of message parameter "name"; for example,
							// "$P{Order Id}" reads "Order Id". If that parameter is absent, the
							// key is set to null. Entries whose own value is null are skipped.
							if ( value.toString().startsWith("$P{") ) {  // these are parameters sent down from parent process
								String paramField = value.toString();
								paramField = paramField.substring(3, paramField.length()-1);
								value = aMsg.getParam(paramField);
								aMsg.setParam(key, value);
							} else {
								aMsg.setParam(key, value);
							}
						}
					}
				}

			    // initialize the service and run it
				service.init(engine, this, aMsg);
				service.runServicePre();
				MessageIntf msg = service.runService();
				// Post-processing runs only when the service reports its message complete.
				if (msg.isMessageComplete() == true) {
					service.runServicePost();
				}
				
				service.resetService();
				
				return msg;
			} else {
				// A class that cannot be instantiated gives error 100 on the incoming message,
				// which is then returned as the result.
				String err  = "Failed to execute service!"; 
				errorMsg = "100 - " + err;
				aMsg.setErrorCode(100);
				aMsg.setErrorMessage(err);
			}
	   } catch ( Exception e) {
		   e.printStackTrace();
		   String err  = "Failed to execute service!"; 
		   errorMsg = "100 - " + err;
		   aMsg.setErrorCode(100);
		   aMsg.setErrorMessage(err);

	   } finally {
		   // Runs on success and on failure, so the stats end record is always written. errorMsg
		   // stays null unless the service could not be built or threw.
		   dataFlowQueue.updateDataFlowStats(aJobData, true, errorMsg);
	   }
	   
	   return aMsg;
   }
   
   private MessageIntf processServiceFork(MessageIntf aMsg, Map<String, Object> aServiceData, Map<String, Object> aJobData) throws Exception {
	   aMsg.setMessageComplete(false);
	   try {
		
		   if (dataFlowFactory == null) {
		    	dataFlowFactory =  DataFlowFactory.getInstance();
		   }
		   
		   // run the fork service itself to add record to status and queue
		   MessageIntf forkMsg = processService(aMsg, aServiceData, aJobData);
		   // The fork step itself stays incomplete, so the parent job is not routed on until its
		   // branches finish.
		   forkMsg.setMessageComplete(false); // make sure it is false so it is NOT added to queue
		   
		   // Assume top level is a fork.  Get services that are sub processes.
		   Long dataFlowServiceId = (Long) aServiceData.get("DATAFLOWSERVICEID");
		   List<Map<String, Object>> forkList = dataFlowFactory.getDataFlowServiceForks( this.databasePoolName, dataFlowServiceId);

		   // create work for each fork job and insert into dataFlow message queue
		   for (int i=0; i<forkList.size(); i++) {
			   
			   // Create a new message and start the job.  The route is in messages to end up going to the dataFlow Queue
			   Map<String,Object> forkData = forkList.get(i);
			   // Each branch gets a new message that starts its own data flow at step -1 and
			   // records the parent flow, service and step for the later join.
			   DataFlowMessage newMsg = new DataFlowMessage();
			   newMsg.setParams(aMsg.getParams());
			   newMsg.resetMessage();
			   newMsg.setRoute(true, aMsg.getRoute());
			   newMsg.setRoute(false, aMsg.getRoute());
			   newMsg.setCurrentDataFlow((String)forkData.get("DATAFLOWNAME"));
			   newMsg.setCurrentStepNumber(-1);
			   newMsg.setUserId(aMsg.getUserId());
			   String jobParent = aMsg.getJobIdentifierParent();
			   
			   // builds the job identifier with parent list, such that it allows for recursion
			   if (jobParent == null ) {
				   // First-level fork, so the chain starts as "job::step", e.g. "J1::4". Deeper
				   // forks append ";;job::step", which routeJob later splits apart to find where
				   // to resume.
				   jobParent = aMsg.getJobIdentifier() + SEPERATOR_STEPNUMBER + aMsg.getCurrentStepNumber();
			   } else {
				   jobParent = jobParent + SEPERATOR_JOB + aMsg.getJobIdentifier() + SEPERATOR_STEPNUMBER + aMsg.getCurrentStepNumber();
			   }
			   newMsg.setJobIdentifierParent( jobParent );
			   
			   Long dataFlowId = (Long) aMsg.getParam("__Data Flow ID");
			   newMsg.setParam("__Parent Data Flow ID", dataFlowId);
			   newMsg.setParam("__Parent DF Service ID", aServiceData.get("DATAFLOWSERVICEID"));
			   newMsg.setDataFlowParent(aMsg.getCurrentDataFlow());
			   newMsg.setDataFlowParentService((String) aServiceData.get("SERVICENAME"));
			   newMsg.setDataFlowParentStepNumber(new Integer(aMsg.getCurrentStepNumber()).toString());
			   
			   engine.sendMessage(newMsg);
		   } //end for loop of forks
		   return forkMsg;
	   
		} catch (Exception e) {
			e.printStackTrace();
			aMsg.setErrorCode(100);
			aMsg.setErrorMessage("Failed to execute fork service!");
		}

	   return aMsg;
   }
   
   public boolean processForkDataFlow(DataFlowMessage aMsg) throws Exception {
	    return false;
   }
   
   @Override
   public Object getFieldDataFromMsg(MessageIntf aMsg, String aFieldKey) throws Exception {
	   Object value = null;
	   String payLoadType = (String) aMsg.getParam("__Payload Type");
	   Object payLoad = aMsg.getParam("__Payload");
	   
	   // A missing or empty payload type is treated as "String".
	   if (payLoadType == null || payLoadType.isEmpty())  payLoadType = "String";
	   
	   if (payLoadObject == null) {
			try {
			   // need to add type check for supported types
			   if (payLoadType.equals( "String" )) {
				 payLoadObject = payLoad;
				 
			   } else if (payLoadType.equals( "Object" )) {
				 payLoadObject = payLoad;
				 
			   } else if (payLoadType.equals( "Table Info" )) {
				 // The JSON text is converted to bytes with the platform default charset before
				 // parsing.
				 payLoadObject = JSONUtil.getObjectFromData(payLoad.toString().getBytes(), TableInfo.class);  // JSON to TableInfo
				 
			   } else if (payLoadType.equals( "Map" )) {
				 payLoadObject = payLoad;
			   
			   } else if (payLoadType.equals( "JSON Map" )) {
				 payLoadObject = JSONUtil.getObjectFromData(payLoad.toString().getBytes(), HashMap.class);  // JSON to Map
			   } 
			   
			} catch (Exception e) {
			   e.printStackTrace();
			   // Only the message is rethrown; the original exception type and cause are not kept.
			   throw new Exception( e.getLocalizedMessage() );
			}
		}
		
	   if (payLoadObject != null) {
		   // The key "Object" returns the whole parsed payload whatever its type. An unrecognised
		   // payload type leaves the cache null, so null is returned.
		   if ( aFieldKey.equals("Object"))  value = payLoadObject;
		   else if (payLoadType.equals( "Object" )) { 
			   value = payLoadObject;
				   
		   } else if (payLoadType.equals( "String" )) {
			   value = payLoadObject.toString();
			   
		   } else if (payLoadType.equals( "Table Info" )) {
	 		   value = ((TableInfo)payLoadObject).getSchemaDataConfig().getDataMap().get(aFieldKey);
	 		   
		   } else if (payLoadType.equals( "Map" )) {
			   value = ((Map<String, Object>)payLoadObject).get(aFieldKey);
			   
		   } else if (payLoadType.equals( "JSON Map" )) {
			   value = ((Map<String, Object>)payLoadObject).get(aFieldKey);
		   }
	   }
	   
	   return value;
   }
   
   @Override
   public String convertTemplateMessage(MessageIntf aMsg, String aTemplate, List<String> aFields) throws Exception {
	   String newDataMessage = aTemplate;
	   
	   if (aFields != null) {
		   try {
				for (int i=0; i < aFields.size(); i++) {
					// these are the data directives
					// $F{} - data fields
					// $D{} - data from payload
					   
					// get the field and replace it in the message
    			    String field = aFields.get(i);
    			    
    			    // determine if it is a field that needs to be gathered from the message or the payload
    			    String fieldName = field.substring(3, field.length()-1);
    			    Object newValue = null;
    			   
    			    if ( field.startsWith("$F{") ) {
    			    	newValue = aMsg.getParam(fieldName);
    			    	
    			    } else if ( field.startsWith("$D{") ) {
    			    	newValue = this.getFieldDataFromMsg(aMsg, fieldName);
    			    }
    			    
    			    // Missing values and unknown prefixes become an empty string. String.replace
    			    // changes every occurrence of the directive.
    			    if (newValue == null) newValue = new String("");
    			    newDataMessage = newDataMessage.replace(field, newValue.toString());
				}
		   } catch (Exception e) {
			   e.printStackTrace();
			   throw e;
		   }
	   }
	   
	   return newDataMessage;
   }
   
   public boolean routeJob(MessageIntf aMsg) throws Exception {
	   boolean complete = false;
	   this.setMessage(null);
	   MessageIntf newMsg = aMsg;
	   payLoadObject = null;
	  
	   // find out what to do with the new message
	   int nextStep = aMsg.getNextStatusStepNumber();
	   String route = aMsg.getRoute();
	   
	   if (nextStep == 0) {
		   	// Handle if job is complete and tasks or if a sub-task is complete
		    String jobIdentifier 	    = aMsg.getJobIdentifier();
		    Map<String, Object> jobData = null;
		    String jobStepNumber        = null;
			String jobIdentifierParent  = aMsg.getJobIdentifierParent();
			String jobIdentifierNewParent = jobIdentifierParent;

			if (jobIdentifierParent != null) {
				// The parent chain is a ";;"-separated list of "job::step" entries with the
				// nearest parent last. For example, job J2 at step 7 with parent chain "J1::4"
				// gives its forks the chain "J1::4;;J2::7". Only the last entry is resumed here,
				// and it is cut off the chain handed back up.
				String[] jobs = jobIdentifierParent.split(SEPERATOR_JOB);

				if (jobs.length > 1) {
					String tmpJob = jobs[jobs.length -1 ];
					String[] jobStep = tmpJob.split(SEPERATOR_STEPNUMBER);
				
					jobIdentifier = jobStep[0];
					jobStepNumber = jobStep[1];
					dataFlowQueue.loadDataFlowQueueTask(jobIdentifier);
					jobData = dataFlowQueue.getTask(jobIdentifier);
					jobIdentifierNewParent = jobIdentifierNewParent.replace(SEPERATOR_JOB + tmpJob, "");
				}
			}
			

			if (jobData != null ) {
				
				// check to see if current message is a fork service
		 	    String jobProcessType = (String) jobData.get("JOBPROCESSTYPE");
		 	   
		 	    // check if all sub tasks have been completed
		 		dataFlowQueue.loadDataFlowQueueSubTask(jobIdentifierParent);
		 		  
		 		complete = dataFlowQueue.isDataFlowTaskComplete(jobProcessType);
		 		// All sibling tasks are done, so their queue rows are removed and the parent job
		 		// continues at the step it forked from, using that step's pass and fail targets.
		 		if (complete == true) {
		 			dataFlowQueue.deleteDataFlowQueues(true);
				 	// load parent of the record and set parent to complete
		 	   		dataFlowQueue.loadDataFlowQueueTask(jobIdentifier);
		 	   		Map<String, Object> parentJobData = dataFlowQueue.getTask(jobIdentifier);
		 	   
		 	   		if (parentJobData != null) {
		 	   			// this finishes the task and gets the latest status of the message
		 	   			Long  dataFlowQueueId = (Long) parentJobData.get("DATAFLOWQUEUEID");
		 	   			String threadName   = JVMService.getInstance().getJvmId() + "_" + Thread.currentThread().getName();
		 	   			parentJobData.put("THREADID", threadName);
            			dataFlowQueue.finishDataFlowQueue(dataFlowQueueId, threadName);
            			parentJobData.remove("THREADID");
            			String dataFlowName = (String) parentJobData.get("DATAFLOWNAME");
            			aMsg.setMessageComplete(true);
            			aMsg.setCurrentService("Fork Complete");
            			aMsg.setJobIdentifierParent( jobIdentifierNewParent );
            			aMsg.setJobIdentifier( jobIdentifier );
            			Integer currentStepNumber = new Integer(jobStepNumber);
            			aMsg.setCurrentStepNumber(currentStepNumber );
            			aMsg.setCurrentDataFlow(dataFlowName);

            			// generate the correct step number based on pass or failed service
            			Map<String, Object> serviceData = dataFlowFactory.loadDataFlowService(this.databasePoolName, dataFlowName, currentStepNumber);
    				 	if (serviceData != null) {
    				 		aMsg.setNextStatusStepNumber(true, (Integer) serviceData.get("PASSGOTO"));
    				 		aMsg.setNextStatusStepNumber(false, (Integer) serviceData.get("FAILGOTO"));
    				 	}
    				 	
    				 	// update the status to the same state
            			newMsg = updateMessageStatus(dataFlowQueueId.toString(), aMsg, parentJobData);
            			
            			// check if still the same thread and in the queue
            			parentJobData = dataFlowQueue.loadDataFlowQueue(dataFlowQueueId.toString());
            			if ( parentJobData != null ) {
            				String lastThread  = (String) parentJobData.get("THREADID");
            				// The parent is resumed on this thread only when THREADID still names
            				// this thread after the finish call. Another thread that has since
            				// claimed the row is left to carry it on.
            				if ( lastThread != null && lastThread.equals(threadName) ) {
            					nextStep = newMsg.getNextStatusStepNumber();
            					this.routeJob(newMsg);
            				}
            			}
            			return true;
		 	   		}
		 		}
			}
	   }
	   
   	   // Still 0 here means this is not a branch whose siblings have all finished, so only this
   	   // job's queue rows are removed.
   	   if (nextStep == 0) {
   			dataFlowQueue.deleteDataFlowQueues(true);
   			return true;
  	   }
   	   
   	   // Only complete messages move on: "INPROCESS" stays in this worker's loop, "MESSAGE" goes
   	   // through the engine, and any other route runs directly on this thread.
   	   if (aMsg.isMessageComplete() == true ) {
	   	  // determine how the next step routes
	   	  if (route.equals("INPROCESS")) {
	   		  this.setMessage(aMsg);
	  	  } else if (route.equals("MESSAGE")) {
	  		  engine.sendMessage(aMsg);
	   	  } else {
	   		  this.init(engine, this, aMsg);
	   		  this.runService();
	   	  }
   	   }
   	   
   	 return true;
   }

   public int getDefError() {
      return DEF_ERROR_CODE;
   }


   @Override
   public ServicesIntf cloneService() throws Exception {
   	return null;
   }
   
}

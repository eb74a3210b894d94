package com.cs.software.engine.dataflow;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the entire flow process and information associated with it.
 *
 */
public class DataFlowProcess
{
	private static final int DEF_ERROR_CODE = -9119;
	
	/**
	 * Keyed by the string form of the step number, so Integer 3 and String "3" reach the same
	 * entry. Stays null until the first addService call.
	 */
	private Map<String, Map<String, Object>> services = null;
	private Map<String, Object> startService = null;
	private Long dataFlowId;
	private Long companyId;
	private Long firmId;
	private Long lookupJobTypeId;
	private String jobType;
	private String dataFlowName;
	
	public DataFlowProcess() throws Exception
	{
		
	}
	
	/**
	 * Get the data-flow name.
	 * 
	 * @return String The data-flow name.
	 */
	public String getDataFlowName()
	{
		return dataFlowName;
	}
	
	/**
	 * Set the name of the data-flow process.
	 * 
	 * @param aName The name of the data-flow process.
	 */
	public void setDataFlowName(String aName)
	{
		dataFlowName = aName;
	}
	
	/**
	 * Retrieves the primary key id associated with this data-flow process.
	 * 
	 * @return Long The data-flow primary key id.
	 */
	public Long getDataFlowId()
	{
		return dataFlowId;
	}
	
	/**
	 * Set the primary key ID for this data flow process.  This ID is found in the
	 * database "DATAFLOWID" field.
	 * 
	 * @param anId The data-flow primary key id.
	 */
	public void setDataFlowId(Long anId)
	{
		dataFlowId = anId;
	}
	
	/**
	 * Gets the assigned firm id associated with this data flow process.
	 * 
	 * @return Long The id associated with this data flow process record.
	 */
	public Long getFirmId()
	{
		return firmId;
	}
	
	/**
	 * Sets the firm id associated with this data flow process.
	 * 
	 * @param anId The firm id.
	 */
	public void setFirmId(Long anId)
	{
		firmId = anId;
	}
	
	/**
	 * Gets the assigned company id associated with this data flow process.
	 * 
	 * @return Long The id associated with this data flow process record.
	 */
	public Long getCompanyId()
	{
		return companyId;
	}
	
	/**
	 * Sets the company id associated with this data flow process.
	 * 
	 * @param anId The company id.
	 */
	public void setCompanyId(Long anId)
	{
		companyId = anId;
	}
	
	/**
	 * Gets the lookupid associated with the data flow process's job type name field.
	 * 
	 * @return Long The lookup field id.
	 */
	public Long getJobTypeId()
	{
		return lookupJobTypeId;
	}
	
	/**
	 * Sets the assigned lookup id associated with this data flow process's job type name.
	 * 
	 * @param anId The lookup id.
	 */
	public void setJobTypeId(Long anId)
	{
		lookupJobTypeId = anId;
	}
	
	/**
	 * Get the job type name associated with this data flow process.
	 * 
	 * @return String The name of the job type.
	 */
	public String getJobType()
	{
		return jobType;
	}
	
	/**
	 * Sets the name of the job type that is assigned to this data flow process.
	 * 
	 * @param aJobType The job type.
	 */
	public void setJobType(String aJobType)
	{
		jobType = aJobType;
	}
	
	/**
	 * Adds another service to this data-flow, keyed by its step number.<br>
	 * Any services added with the same step number will overwrite the previous one.
	 *  
	 * @param aService The Map holding all the information about this service.
	 */
	public void addService(Map<String, Object> aService)
	{
		if(services == null)
			services = new HashMap<String, Map<String, Object>>();
		
		Object stepNumber = aService.get("STEPNUMBER");
		// "STEPNUMBER" must be present, or toString throws NullPointerException. A duplicate step
		// number replaces the earlier service.
		services.put(stepNumber.toString(), aService);
	}

	/**
	 * Returns the data-flow service using the step number of the service.
	 * Unless forced, inactive steps are skipped by following their "PASSGOTO" step.
	 * 
	 * @param aStepNumber The service step number.
	 * @param aForceStep True to return the requested step even if it is inactive.
	 * 
	 * @return Map<String, Object> The service found or null if the step number was not found.
	 */
	public Map<String, Object> getService(String aStepNumber, boolean aForceStep)
	{
		if(services == null)
			return null;
		
		Object stepNumber = aStepNumber;
		Map<String, Object> currentStep = null;
		boolean activeStep = false;
		// Follows "PASSGOTO" from each inactive step until an active one is found. Example: step 2
		// inactive with PASSGOTO 5, step 5 active, so getService(2, false) returns step 5. A
		// missing target or null PASSGOTO ends in null. The loop has no visit limit, so a chain of
		// inactive steps that points back into itself never ends.
		while(!activeStep)
		{
			currentStep = stepNumber == null ? null : services.get(stepNumber.toString());
			if(currentStep == null)
				return null;
			if(aForceStep)
			{
				activeStep = true;
			}
			else
			{
				// Read before the flag check but only used when the step turns out to be inactive.
				stepNumber = currentStep.get("PASSGOTO");
				Boolean b = (Boolean)currentStep.get("ACTIVEFLAG");
				// A step without "ACTIVEFLAG" counts as active. A non-Boolean value throws
				// ClassCastException.
				if(b == null)
					activeStep = true;
				else
					activeStep = b.booleanValue();
			}
		}
		
		return currentStep;
	}
	
	/**
	 * Returns the data-flow service using the step number of the service.
	 * Unless forced, inactive steps are skipped by following their "PASSGOTO" step.
	 * 
	 * @param aStepNumber The service step number.
	 * @param aForceStep True to return the requested step even if it is inactive.
	 * 
	 * @return Map<String, Object> The service found or null if the step number was not found.
	 */
	public Map<String, Object> getService(Integer aStepNumber, boolean aForceStep)
	{
		if(services == null)
			return null;
		
		Object stepNumber = aStepNumber;
		Map<String, Object> currentStep = null;
		boolean activeStep = false;
		while(!activeStep)
		{
			currentStep = stepNumber == null ? null : services.get(stepNumber.toString());
			if(currentStep == null)
				return null;
			if(aForceStep)
			{
				activeStep = true;
			}
			else
			{
				stepNumber = currentStep.get("PASSGOTO");
				Boolean b = (Boolean)currentStep.get("ACTIVEFLAG");
				if(b == null)
					activeStep = true;
				else
					activeStep = b.booleanValue();
			}
		}
		
		return currentStep;
	}
	
	/**
	 * Add the starting service of this data flow process.
	 * 
	 * @param aService The Map holding all the information about this service.
	 */
	public void addStartService(Map<String, Object> aService)
	{
		// Kept apart from the step map and never consulted by getService.
		startService = aService;
	}
	
	/**
	 * Get the first service of this data flow process.
	 * 
	 * @return Map<String, Object> The start service or null if none was set.
	 */
	public Map<String, Object> getStartService()
	{
		return startService;
	}
	

	/**
	 * Returns the default error code for this object.
	 * 
	 * @return int The default error code.
	 */
	public int getDefError()
	{
		return DEF_ERROR_CODE;
	}
}

package com.cs.software.engine;

import com.cs.software.api.FrameworkIntf;
import com.cs.software.api.MessageIntf;

/**
 * Description:
 * Base Framework manage the Messages that pertain to the Services
 */
public class FrameworkBase implements FrameworkIntf{

	private static final long serialVersionUID = 3376027894504196537L;
	private static final int DEF_ERROR_CODE = -9119;

	/**
	 * Fetched at construction. getService fetches it again if getInstance returned null here.
	 */
	protected JVMService jvmService = JVMService.getInstance();
	protected MessageIntf serviceData = null;
	protected MessageIntf initMessage;
	protected long totalMessages;
	protected long totalErrors;
	protected long inProcess;
	protected long totalProcessed;
	protected boolean running;
	protected boolean active;
	private Object synObj = new Object();
	
	/**
	 * Return the name of the service
	 *
	 * @return
	 */
	public String getServiceName(){
		// Returns null until setServiceData has been given non-null data.
		if(serviceData==null)
			return null;
		return serviceData.getCurrentService();
	}

	/**
	 * Return the instance of the JVMService.
	 * This call can be made by "child services" to access objects
	 * allocated within the JVMService.
	 *
	 * @return
	 */
	public FrameworkIntf getService(){
		if (jvmService == null)
			jvmService = JVMService.getInstance();

		return jvmService;
	}

	/**
	 * Returns the data sent with the instantiation of this class
	 *
	 * @return
	 */
	public MessageIntf getServiceData(){
		return serviceData;
	}

	/**
	 * Set the data properties associated with this class.
	 *
	 * @param aData
	 */
	public void setServiceData(MessageIntf aData){
		// A null argument is ignored and the previous data is kept.
		if(aData!=null)
			serviceData = aData;
	}

	/**
	 * Register this service with JVMService
	 */
	public void register(){
		// place this class in the JVMService object
		if (jvmService != null)
			jvmService.register(this);
	}

	public void deRegister(){
		//TODO removes from register list
	}

	@Override
	public FrameworkIntf getJvmService() {
		return jvmService;
	}

	@Override
	public String getJvmId() {
		return jvmService.getJvmId();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean aFlag) {
		running = aFlag;
		// Requires serviceData to be set first. The flag is written into serviceData as well as
		// the field, so anything holding that message sees the state.
		if(running)
			serviceData.setParam("CS_SERVICERUNNING", FLAG_TRUE);
		else
			serviceData.setParam("CS_SERVICERUNNING", FLAG_FALSE);
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean aFlag) {
		active = aFlag;
		// Requires serviceData to be set first, as in setRunning.
		if(active)
			serviceData.setParam("CS_SERVICEACTIVE", FLAG_TRUE);
		else
			serviceData.setParam("CS_SERVICEACTIVE", FLAG_FALSE);
	}

	@Override
	public long getTotalErrorNumber() {
		return totalErrors;
	}

	@Override
	public void addTotalErrorNumber() {
		totalErrors++;
	}

	@Override
	public long getTotalProcessed() {
		return totalProcessed;
	}

	@Override
	public void addTotalProcessed() {
		// The counter wraps at Integer.MAX_VALUE: 2147483647 becomes 0 on the next call.
		if (totalProcessed == Integer.MAX_VALUE)
			totalProcessed = 0;
		else
			totalProcessed++;
	}

	@Override
	public long getInProcess() {
		return inProcess;
	}

	@Override
	public void addInProcess() {
		inProcess++;
	}

	@Override
	public void subtractInProcess() {
		inProcess--;
		// An extra subtract leaves the count at 0.
		if (inProcess < 0) {
			inProcess = 0;
		}
	}

	@Override
	public long getTotalMsgNumber() {
		return totalMessages;
	}

	@Override
	public void addTotalMsgNumber() {

		if (totalMessages == Integer.MAX_VALUE)
			totalMessages = 0;
		else
			totalMessages++;
	}

	@Override
	public void resetTotals() {
		synchronized (synObj) {
			totalMessages = 0;
			totalErrors = 0;
			inProcess = 0;
			totalProcessed = 0;			
		}
	}

	@Override
	public String getName() {
		//TODO can be added here with the type of service is being run
		return null;
	}

	@Override
	public void register(FrameworkIntf aFramework) {
	}

	@Override
	public void initMessage(MessageIntf aData) throws Exception {
		initMessage = aData;
	}
	
	@Override
	public void deRegister(FrameworkIntf aFramework) {
	}

	@Override
	public void doMessage(MessageIntf aData) {
		//TODO nothing here yet override in subclass that implements FrameworkIntf
	}

	@Override
	public void doEventMessage(MessageIntf aData) {
		//TODO nothing here yet override in subclass that implements FrameworkIntf
	}

	@Override
	public MessageIntf getStats() {
		//TODO nothing here yet override in subclass that implements FrameworkIntf
		return null;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

/*
 * Lazily creates one process-wide service object that holds this JVM's identity and status data
 * plus counters for message traffic. The private constructor seeds the unique-id generator if
 * needed, resolves a host name, and builds a JVMData from that name and an id. It then marks the
 * service running and active, which writes flag params into that data. getInstance guards creation
 * with a class-level lock; among the counter methods only resetTotals takes a lock.
 */
package com.cs.software.engine;

import com.cs.software.api.FrameworkIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.engine.util.UniqueId;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description:
 * Basic Singleton service class to control jvm stats.
 */
public class JVMService implements FrameworkIntf {

	private static final long serialVersionUID = 3376027894504196537L;
	private static final int DEF_ERROR_CODE = -9119;
	private static Logger cat = LoggerFactory.getLogger(JVMService.class.getName());
	private static JVMService jvmService = null;

	private MessageIntf jvmData;
	private long totalMessages;
	private long totalErrors;
	private long inProcess;
	private long totalProcessed;
	private boolean running;
	private boolean active;
	private Object synObj = new Object();
	
	/**
	 * Constructor 
	 */
	private JVMService() {
		// must use the instance it self
		try {
			// UniqueId is initialised only when getRandomNumber returns zero, so a nonzero value
			// leaves its state as it is.
			if(UniqueId.getRandomNumber() == 0)
				UniqueId.init(System.currentTimeMillis(), "CSS");		
			// The loopback host name is the fallback kept when the local host name cannot be
			// resolved, and the warning logs it.
			String hostName = InetAddress.getLoopbackAddress().getHostName();
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				cat.warn("Local host name not found, the JVM id takes " + hostName + ": " + e);
			}
			// jvmData must be set before setRunning and setActive, since both write params into
			// it.
			jvmData = new JVMData(hostName,UniqueId.getId());
			setRunning(true);
			setActive(true);
			register();
		} catch (Exception e) {
			// A failure is printed rather than thrown, so getInstance still returns an instance,
			// and jvmData stays null if building JVMData failed.
			System.out.println("Error creating JVMService: " + e);
		}
	}

	/**
	 *  Returns just the jvm singelton instance.
	 *  
	 * @return JVMService
	 */
	public static JVMService getInstance() {
		// The class lock makes the null check and the construction one step, so concurrent first
		// calls build a single instance.
		synchronized (JVMService.class) {
			if (null == jvmService) {
				try {
					jvmService = new JVMService();
				} catch (Exception e) {
					cat.error("Error Setting JVMService: " + e);
				}
			}
		}
		return jvmService;
	}

	@Override
	public FrameworkIntf getJvmService() {
		return jvmService;
	}

	@Override
	public String getJvmId() {
		// The cast to JVMData relies on jvmData having been built by the constructor.
		return ((JVMData)jvmData).getJvmId();
	}
	

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean aFlag) {
		running = aFlag;
		if(running)
			jvmData.setParam("CS_SERVICERUNNING", FLAG_TRUE);
		else
			jvmData.setParam("CS_SERVICERUNNING", FLAG_FALSE);
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean aFlag) {
		active = aFlag;
		if(active)
			jvmData.setParam("CS_SERVICEACTIVE", FLAG_TRUE);
		else
			jvmData.setParam("CS_SERVICEACTIVE", FLAG_FALSE);
	}

	
	/**
	 * Return the name of the service
	 *
	 * @return
	 */
	public String getServiceName(){
		if(jvmData==null)
			return null;
		return jvmData.getCurrentService();
	}
	
	/**
	 * Register this service with JVMService
	 */
	public void register() {
		// nothing here yet
	}

	@Override
	public synchronized void register(FrameworkIntf aFramework) {
		//TODO nothing yet
	}

	@Override
	public void initMessage(MessageIntf aData) throws Exception {
		//TODO nothing here yet
	}
	
	public void deRegister() {
		// nothing here yet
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
		// Wraps at Integer.MAX_VALUE rather than at the long's limit: at 2147483647 the next call
		// yields 0, otherwise it adds one.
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
		// Clamps at zero, so a subtract without a matching add leaves the count at 0, not -1.
		inProcess--;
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
		// All four counters are cleared together under synObj; the increment methods do not take
		// this lock.
		synchronized (synObj) {
			totalMessages = 0;
			totalErrors = 0;
			inProcess = 0;
			totalProcessed = 0;			
		}
	}
	
	@Override
	public synchronized void deRegister(FrameworkIntf aFramework) {
	}

	public synchronized void status(MessageIntf aData) {
	}

	public void performanceStats() {
	}

	@Override
	public void finalize() {
		deRegister();
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void doMessage(MessageIntf aData) {
		// TODO nothing yet
	}

	@Override
	public void doEventMessage(MessageIntf aData) {
		// TODO nothing yet
	}

	@Override
	public MessageIntf getStats() {
		return null;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

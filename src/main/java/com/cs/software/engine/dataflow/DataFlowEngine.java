package com.cs.software.engine.dataflow;

import com.cs.software.api.MessageIntf;
import com.cs.software.engine.DataFlowMessage;
import com.cs.software.engine.EngineBase;
import com.cs.software.engine.Message;
import com.cs.software.engine.timer.TimerMessage;
import com.cs.software.engine.timer.TimerQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Data Flow Engine program: reads the schema configuration, connects to the database, sets up its
 * worker pool and transports, and runs the data flows stored in the cs_dataflow tables.
 * <pre>
 * java com.cs.software.engine.dataflow.DataFlowEngine -ConfigDir SchemaConfig.json [-DataFlow name [-UserId id] [-Payload json]]
 * </pre>
 */
public class DataFlowEngine extends EngineBase {
	private static Logger cat = LoggerFactory.getLogger(DataFlowEngine.class.getName());

	private static final long serialVersionUID = -5410913271766411095L;

	private TimerQueue timerQueue = new TimerQueue();

	public DataFlowEngine() throws Exception {
		super();
	}

	public static void main(String[] args) {
		try {
			new DataFlowEngine().startEngine(args);
		} catch (Exception e) {
			cat.error("Data Flow Engine stopped: " + e.getMessage());
			System.exit(1);
		}
	}

	@Override
	protected void initArgs() {
		super.initArgs();
		cmdLine.initArg("DataFlow", false, 1, null, "Name of a data flow to run at start");
		cmdLine.initArg("Payload", false, 1, null, "JSON map payload of the data flow run");
	}

	/**
	 * Sets up and runs the engine, then starts a run of the data flow named by -DataFlow.
	 */
	@Override
	public void startEngine(String[] args) throws Exception {
		setInfo(Message.ENGINE_TYPE_MSG[Message.ENGINE_DATAFLOW], "1.0");
		int errorCode = setRunTimeParams(args);
		if (errorCode > 0)
			throw new Exception("Invalid arguments, error " + errorCode);
		runEngine();
		cat.info(product + " running");

		String dataFlow = cmdLine.getParam("DataFlow");
		if (dataFlow != null && !dataFlow.isEmpty()) {
			DataFlowMessage msg = new DataFlowMessage();
			msg.setCurrentDataFlow(dataFlow);
			msg.setCurrentStepNumber(-1);
			msg.setUserId(new Long(cmdLine.getParam("UserId")));
			msg.setParam("__Engine", this);
			String payload = cmdLine.getParam("Payload");
			if (payload != null && !payload.isEmpty()) {
				msg.setParam("__Payload", payload);
				msg.setParam("__Payload Type", "JSON Map");
			}
			sendMessage(msg);
		}
	}

	/**
	 * Hands a message to the worker pool.
	 */
	@Override
	public void doJob(MessageIntf aMsg) throws Exception {
		if (poolMgr == null)
			throw new Exception("No worker pool (WORKER_CLASSNAME) configured for " + product);
		poolMgr.doJob(aMsg);
	}

	/**
	 * Hands a timer to the engine's timer queue.
	 *
	 * @param aTimerMessage the timer
	 */
	public void sendTimerMessage(TimerMessage aTimerMessage) throws Exception {
		timerQueue.addTimerEvent(aTimerMessage);
	}
}

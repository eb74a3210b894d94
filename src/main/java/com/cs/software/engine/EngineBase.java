package com.cs.software.engine;

import com.cs.software.api.EngineIntf;
import com.cs.software.api.FrameworkIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.api.TransportIntf;
import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.schema.SchemaConfigIntf;
import com.cs.software.engine.threadpool.PoolMgr;
import com.cs.software.engine.threadpool.ThreadMgr;
import com.cs.software.engine.util.ClassCache;
import com.cs.software.engine.util.CloudFactory;
import com.cs.software.engine.util.CommandLine;
import com.cs.software.engine.util.JSONUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Description:
 * Base Engine has the ability to Write to another Engine and sets up and run a worker thread
 */
public abstract class EngineBase implements EngineIntf{
	/**
	 * All log output from engine subclasses goes through this one logger under the EngineBase
	 * name.
	 */
	private static Logger cat = LoggerFactory.getLogger(EngineBase.class.getName());

	private static final int DEF_ERROR_CODE = -9119;
	private static final long serialVersionUID = 8048962306024554479L;
	private static final String ENGINE_NAME = "Engine Base";

	/**
	 * Lock for the add and reset counter methods; the getters read the fields without taking it.
	 */
	private Object synObj = new Object();

	protected Map<String, String> engineConfigMap;
	protected SchemaConfigIntf schemaConfig;
	protected MessageIntf initMessage;
	protected JVMService jvmService;
	protected ThreadMgr threadMgr;
	protected PoolMgr poolMgr;
	protected ServicesIntf engineReader;
	protected TransportIntf transportReader;
	protected TransportIntf transportWriter;
	protected CommandLine cmdLine;
	protected ClassCache classCache;
	protected String[] programArgs;
	protected String workerServiceClassName;
	protected String product;
	protected String version;
	protected long totalMessages;
	protected long totalErrors;
	protected long inProcess;
	protected long totalProcessed;
	protected boolean running;
	protected boolean active;

	protected EngineBase() throws Exception {
		super();
		// The product name chosen here or by a later setInfo call is the key processSetup uses to
		// fetch this engine's section from the schema config.
		setInfo(ENGINE_NAME, "1.0");
	}

	@Override
	public void setInfo(String aProduct, String aVersion) {
		product = aProduct;
		version = aVersion;
	}

	/**
	 * Subclasses may override this to declare more arguments, but they must still assign cmdLine,
	 * because setRunTimeParams clears it and then calls setArgs on it.
	 */
	protected void initArgs(){
		cmdLine = new CommandLine(product, version);
		cmdLine.initArg("Cloud", false, 1, "OS", "Cloud Provider - Defualt is OS no cloud");
		cmdLine.initArg("ConfigBucket", false, 1, "Bucket", "Bucket if needed based on Cloud Provider");
		cmdLine.initArg("ConfigDir", false, 1, "c:/tmp/SchemaConfig.json", "Configuration File for Schema Maintenace");
		cmdLine.initArg("UserId", false, 1, "1", "Internal userd id");
	}

	@Override
	public int setRunTimeParams(String[] args) throws Exception {
		int errorCode = 0;

		// Cleared so that initArgs builds the parser again from the current product and version.
		cmdLine = null;
		programArgs = args;
		initArgs();
		errorCode = cmdLine.setArgs(args);
		// Only a positive parse code stops here, before any cloud, config or database setup. Zero
		// or a negative code carries on.
		if (errorCode > 0) {
			return errorCode;
		}

		//setup JVMService
		jvmService = JVMService.getInstance();

		//cloud info if set up throuh command line
		CloudFactory.setActiveCloud(cmdLine.getParam("Cloud"));
		// The cloud and bucket are set before the schema file is loaded, so they are in place when
		// it is read.
		JSONUtil.configBucket = cmdLine.getParam("ConfigBucket");
		
		JSONUtil.setSchemaConfigFile(cmdLine.getParam("ConfigDir"));
		// The loaded config is taken from JSONUtil's static field, and processSetup depends on it
		// being non-null.
		schemaConfig = JSONUtil.schemaConfigIntf;
		
		//get databases now
		connectToDB(schemaConfig.getDatabaseMap());
		// Databases are connected before any worker pool, service or transport is built.
		processSetup();

		return errorCode;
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
	public String getProduct() {
		return product;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean aFlag) {
		running = aFlag;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean aFlag) {
		active = aFlag;
	}

	@Override
	public void logError(MessageIntf aMsg, Map<String, Object> anErrorParams, String anErrorMsg, int anErrorCode) throws Exception {
		//TODO nothing yet - override this for now
	}

	/**
	 * Sets up the worker thread pool, the reader service and the reader and writer transports from the engine configuration.
	 *
	 * @throws Exception
	 */
	@Override
	public void processSetup() throws Exception {

		//setup classcache
		if(classCache == null)
			classCache = new ClassCache();

		// A map already set by a subclass is kept; otherwise it is looked up by product.
		if(engineConfigMap == null)
			engineConfigMap = schemaConfig.getEngineMap(product);

		//set up worker thread
		String workerServiceClassName = engineConfigMap.get("WORKER_CLASSNAME");
		if(workerServiceClassName != null && !workerServiceClassName.isEmpty()){
			String workerPoolName = engineConfigMap.get("WORKER_THREADPOOLNAME");	//ThreadPool Manager Worker threads
			String minThreads = engineConfigMap.get("MINTHREADS");
			// A missing MINTHREADS or MAXTHREADS defaults to 1, giving a single worker. A
			// non-numeric value makes the Integer constructor throw NumberFormatException.
			if(minThreads == null)
				minThreads = "1";
			String maxThreads = engineConfigMap.get("MAXTHREADS");
			if(maxThreads == null)
				maxThreads = "1";

			threadMgr = ThreadMgr.getInstance();
			threadMgr.setPoolMgr(workerPoolName, workerServiceClassName, new Integer(minThreads), new Integer(maxThreads), Thread.NORM_PRIORITY);
			poolMgr = threadMgr.getPoolMgr(workerPoolName);
			cat.info(new StringBuilder(String.valueOf(product)).append(" Pool Manager Worker Threads [").append(minThreads).append(", ").append(maxThreads).append("] with class ").append(workerServiceClassName).toString());
		}

		//set up Reader Engine Service
		String readerService = engineConfigMap.get("READERSERVICE_CLASSNAME");
		if(readerService != null && !readerService.isEmpty()){
			// If generateObject returns null, the failure is logged and engineReader is left null,
			// so the reader transport below receives no service.
			engineReader = (ServicesIntf)classCache.generateObject(readerService);
			if(engineReader != null){
				engineReader.init(this, null, null);
				cat.info(new StringBuilder(String.valueOf(product)).append(" Reader Service for Transport Reader with class ").append(readerService).toString());
			}
			else {
				cat.error(new StringBuilder("Failed to run engine: ").append(readerService).toString());
			}
		}


		//set up Reader Transport
		String readerType = engineConfigMap.get("ReaderQUEUETYPE");
		String reader = engineConfigMap.get("ReaderTRANSPORT_CLASSNAME");
		if(reader != null && !reader.isEmpty()){
			transportReader = (TransportIntf) classCache.generateObject(reader);
			transportReader.initTransport(engineConfigMap, engineReader);
			cat.info(new StringBuilder(String.valueOf(product)).append(" Transport Reader [").append(readerType).append("] with class ").append(reader).toString());
		}

		//set up Writer Transport
		String writerType = engineConfigMap.get("WriterQUEUETYPE");
		String writer = engineConfigMap.get("WriterTRANSPORT_CLASSNAME");
		if(writer != null && !writer.isEmpty()){
			transportWriter = (TransportIntf) classCache.generateObject(writer);
			// The writer transport is given no service, only the engine config.
			transportWriter.initTransport(engineConfigMap, null);
			cat.info(new StringBuilder(String.valueOf(product)).append(" Transport Writer [").append(writerType).append("] with class ").append(writer).toString());
		}
	}

	@Override
	public void runEngine() {
		running = true;
		if(transportReader != null)
			((Thread)transportReader).start();
	}

	@Override
	public abstract void doJob(MessageIntf aMsg) throws Exception;

	@Override
	public synchronized void sendMessage(MessageIntf aMsg) throws Exception {
		if(transportWriter !=null)
			transportWriter.addMsg(aMsg);
		else// process message for this task
			doJob(aMsg);
	}
	
	@Override
	public long getTotalErrorNumber() {
		return totalErrors;
	}

	@Override
	public void addTotalErrorNumber() {
		synchronized (synObj) {
			totalErrors++;
		}
	}

	@Override
	public long getTotalProcessed() {
		return totalProcessed;
	}

	@Override
	public void addTotalProcessed() {
		synchronized (synObj) {
			// The counter is a long but wraps at Integer.MAX_VALUE: 2147483647 becomes 0 on the
			// next call.
			if (totalProcessed == Integer.MAX_VALUE)
				totalProcessed = 0;
			else
				totalProcessed++;
		}
	}

	@Override
	public long getInProcess() {
		return inProcess;
	}

	@Override
	public void addInProcess() {
		synchronized (synObj) {
			inProcess++;
		}
	}

	@Override
	public void subtractInProcess() {
		synchronized (synObj) {
			inProcess--;
			// An extra subtract leaves the count at 0 rather than going negative.
			if (inProcess < 0) {
				inProcess = 0;
			}
		}
	}

	@Override
	public long getTotalMsgNumber() {
		return totalMessages;
	}

	@Override
	public void addTotalMsgNumber() {

		synchronized (synObj) {
			if (totalMessages == Integer.MAX_VALUE)
				totalMessages = 0;
			else
				totalMessages++;
		}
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

	public void init(MessageIntf aMsg) {
		if(transportReader != null)
			transportReader.init(aMsg);
		if(transportWriter != null)
			transportWriter.init(aMsg);
	}

	public int getUserHashCode() {
		// Identity-based unless a subclass overrides hashCode.
		return hashCode();
	}

	public String getTransportName() {
		if(transportReader != null)
			return transportReader.getTransportName();
		return product;
	}

	public void addMsg(MessageIntf aMsg) throws Exception {
		// Unlike sendMessage, there is no fallback to doJob here; with no writer this throws.
		if(transportWriter !=null)
			transportWriter.addMsg(aMsg);
		else
			throw new Exception("No Transport Writer Set");
	}

	public MessageIntf getMsg() throws Exception {
		if(transportReader !=null)
			return transportReader.getMsg();
		else
			throw new Exception("No Transport Reader set");
	}

	public MessageIntf getMsgNoWait() throws Exception {
		if(transportReader !=null)
			return transportReader.getMsgNoWait();
		else
			throw new Exception("No Transport Reader set");
	}

	public MessageIntf readMsg() throws Exception {
		if(transportReader !=null)
			return transportReader.readMsg();
		else
			throw new Exception("No Transport Reader set");
	}

	public MessageIntf readMsg(long aTimeout) throws Exception {
		if(transportReader !=null)
			return transportReader.readMsg(aTimeout);
		else
			throw new Exception("No Transport Reader set");
	}

	public int size() {
		if(transportReader != null)
			return transportReader.size();
		return 0;
	}

	public void close() {
		if(transportReader != null)
			transportReader.close();
		if(transportWriter != null)
			transportWriter.close();
		if(engineReader != null)
			engineReader.shutdown();
	}

	public void addTransport(TransportIntf aTransport) {
		if(transportReader != null)
			transportReader.addTransport(aTransport);
	}

	public void removeTransport(TransportIntf aTransport) {
		if(transportReader != null)
			transportReader.removeTransport(aTransport);
	}

	@Override
	public String getName() {
		if(transportReader != null)
			return transportReader.getName();
		return product;
	}

	@Override
	public void register(FrameworkIntf aFramework) {
		if(transportReader != null)
			transportReader.register(aFramework);
	}

	@Override
	public void initMessage(MessageIntf aData) throws Exception {
		initMessage = aData;
	}
	
	@Override
	public void deRegister(FrameworkIntf aFramework) {
		if(transportReader != null)
			transportReader.deRegister(aFramework);
	}

	@Override
	public void doMessage(MessageIntf aData) {
		// Exceptions are counted and logged, not rethrown, so the calling transport thread keeps
		// running.
		try {
			doJob(aData);
		} catch (Exception e) {
			addTotalErrorNumber();
			cat.warn("Engine failed processing a message: " + e, e);
		}
	}

	@Override
	public void doEventMessage(MessageIntf aData) {
		//TODO NOT YET
	}

	@Override
	public MessageIntf getStats() {
		if(transportReader != null)
			return transportReader.getStats();
		return null;
	}

	protected void connectToDB(Map<String, String> aDatabaseParam) throws Exception{
		//setup initial database the databse used for reading msgs,error,and stating debug etc info
		DataStoreUtil dataStore = new DataStoreUtil();	
		dataStore.connectToDB(aDatabaseParam);
	}
	
	@Override
	public void startEngine(String[] args) throws Exception{
		// Every concrete engine must override this entry point.
		throw new Exception("Must be overrided from main class");
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}

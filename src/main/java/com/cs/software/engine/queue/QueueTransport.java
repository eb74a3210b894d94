package com.cs.software.engine.queue;

import com.cs.software.api.FrameworkIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;
import com.cs.software.api.TransportIntf;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport is the interface between the memory queue and the message reader.
 * Each transport is connected to a single thread used to process the data.
 * 
 */

public class QueueTransport extends Thread implements TransportIntf {

	private static final long serialVersionUID = -71763651193982602L;
	
	/**
	 * Logger is named after QueueReader, so this class logs under that name.
	 */
	private static Logger cat = LoggerFactory.getLogger(QueueReader.class.getName());
	
	private TransportIntf listener;
	
	protected Queue queue;		 	// reference to queue
    protected QueueStats stats;   	// average time of transport and other statistics
    protected ServicesIntf service;	// Service thread to process data
	protected volatile boolean runLoop; 		// Run Flag
	/**
	 * These flags are only stored and returned; nothing in this class reads them.
	 */
	private boolean readerFlag;		// Flag used by Tranport to mark the Reader
	private boolean writerFlag;		// Flag used by Tranport to mark the Writer
	private boolean listenerFlag;		// Flag used by Tranport to mark the Listener
	
	/**
	 *  Constructor 
	 */

	public QueueTransport() {
	}
	
    public QueueTransport(Queue aQueue, int hashCode, ServicesIntf aService){
    	queue  = aQueue;
    	// The hashCode argument becomes the stats user hash code returned by getUserHashCode.
    	stats = new QueueStats(hashCode);
    	service = aService;
    	
		runLoop = true;
    }

    /* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#initTransport(java.util.Map, com.cs.software.api.ServicesIntf)
	 */
	public void initTransport(Map<String, String> aDataMap, ServicesIntf aService){
		
		// Here the stats use this thread object's own hashCode. The queue is looked up by the
		// ENGINENAME entry of aDataMap.
		stats = new QueueStats(hashCode());
		service = aService;
		queue = Queue.getQueue(aDataMap.get("ENGINENAME"), this);
		
		runLoop = true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getUserHashCode()
	 */
	public int getUserHashCode(){
        return stats.getUserHashCode();
    }            


	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#close()
	 */
	public void close(){
        // runLoop is volatile, so the worker thread sees the stop. The interrupt wakes the thread
        // if it is sleeping or waiting.
        runLoop = false;
        try {
            interrupt();
        } catch (Exception e) { }
    }
	
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addMsg(com.cs.software.api.MessageIntf)
	 */
	public void addMsg(MessageIntf aMsg)
    {
        // Writes count in the same process counter as reads.
        stats.addProcessCount();
        
        queue.addMsg(aMsg);
    }
	
    /* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#readMsg()
	 */
	public MessageIntf readMsg() throws Exception{
		
		MessageIntf msg = queue.getMsg();
		
        if (msg != null) stats.addProcessCount();
        
        return (msg);
    }
	
    /* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#readMsg(long)
	 * @param aTimeout in milliseconds
	 */
	public MessageIntf readMsg(long aTimeout) throws Exception {
		
		long tmpWait 			= 0;
		long tmpSleep 			= 1000;
		MessageIntf msg 	= null;
		
        // Polls about once a second until aTimeout is used up. A negative aTimeout returns null
        // without polling. aTimeout 0 polls once, then still sleeps 1000 ms before returning null.
        while (tmpWait <= aTimeout){
        	
        	msg 			= queue.getMsgNoWait();
            
            if (msg != null) {
                stats.addProcessCount();
                return(msg);
            }
            
            // If no message, then sleep for specified interval
            
            try {
                Thread.yield();
            } catch (Exception e) {
            	if(!cat.isDebugEnabled()) {
            		cat.warn("Redirecting exception to log file: " + e);
            	} else {
            		cat.warn("Redirecting exception to log file: ", e);
            	}
            }
            
            tmpWait 		= tmpWait + tmpSleep;
            if (tmpWait > aTimeout){
                // The last sleep is the overshoot tmpWait - aTimeout. For aTimeout 2300 the sleeps
                // are 1000, 1000 and 700, with three polls and none after the last sleep.
                tmpSleep 	= tmpWait - aTimeout;
            }
            try {
                // Interrupts are swallowed and runLoop is not checked, so close() does not end
                // this wait early.
                Thread.sleep(tmpSleep);
            } catch (InterruptedException exception) { }
        }  // end while
        return null;
    }
	
	
	
	
    /* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getMsg()
	 */
	public MessageIntf getMsg() throws Exception{
    	
    	MessageIntf msg = queue.getMsg();
        if (msg != null) stats.addProcessCount();
        return (msg);
    }
	
	
    /* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getMsgNoWait()
	 */
	public MessageIntf getMsgNoWait() throws Exception{
    	
    	MessageIntf msg = queue.getMsgNoWait();
        if (msg != null) stats.addProcessCount();
        return (msg);
    }


	/**
	 * Removes transport from memory queue
	 */
    public void removeTransport(){
    	queue.remove(this);
    }
    
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#size()
	 */
	public int size(){
		return queue.size();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// With neither a service nor a listener, the thread ends at once. register() sets listener
		// before starting the thread.
		if(service == null && listener == null) {
			return;
		}
		
		MessageIntf msg;
		
		while(runLoop) {
			
			// Get message from Queue
			msg = queue.getMsg();
			
			if (msg != null) {
				stats.addProcessCount();
				try {
					// Invoke Service sequence
					if(service == null) {
						// The listener's result becomes the run flag; returning false stops this
						// thread after this message.
						runLoop = listener.processMsgListner(msg);
						
					} else {
						// The same service object handles every message. init rebinds it to the
						// current message, and the pre, run and post steps must follow in that
						// order.
						service.init(null, service, msg);
						
						service.runServicePre();
						service.runService();
						service.runServicePost();
					}
					
				} catch(Exception se) {
					// The failure is logged and the loop continues, so one bad message does not
					// stop the thread.
					cat.warn("Transport failed processing a message: " + se, se);
				}
			}
			
		}
	}
	
	/**
	 * Saves the listener and starts the transport thread
	 * @param aListener - listener that processes the messages
	 */
	public void register(TransportIntf aListener) throws Exception {
		
		// Save the listener and kick off the Thread
		
		listener = aListener;
        // listener must be assigned before start so run() sees it. A second call fails, because
        // Thread.start throws IllegalThreadStateException.
        this.start();
	}
	
	/**
	 * Passes the message to the listener, if one is registered
	 * @param aMsg - message to process
	 * @return false if a listener processed the message, true otherwise
	 */
	public boolean processMsg(MessageIntf aMsg) {

		if(listener != null) {
			
			// The listener's result is ignored here, unlike in run().
			listener.processMsgListner(aMsg);
			// The return value is inverted: false means a listener handled the message.
			return(false);
		}
		
		return(true);
	}
	
	/**
	 * Removes the transport from the queue and stops it
	 */
	public void shutdown() throws Exception {
		// Detaches from the queue before stopping the loop.
		removeTransport();
		close();
	}
	
	/**
	 * Returns the Reader flag
	 * @return Reader Flag
	 */
	public boolean isReader() {
		return readerFlag;
	}

	/**
	 * Sets the Reader flag
	 * @param aFlag - Reader flag
	 */
	public void setReader(boolean aFlag) {
		readerFlag = aFlag;
	}
	
	/**
	 * Returns the Writer flag
	 * @return Writer flag
	 */
	public boolean isWriter() {
		return writerFlag;
	}

	/**
	 * Sets the Writer flag
	 * @param aFlag - Writer flag
	 */
	public void setWriter(boolean aFlag) {
		writerFlag = aFlag;
	}
	
	/**
	 * Returns the Listener flag
	 * @return Listener flag
	 */
	public boolean isListener() {
		return listenerFlag;
	}

	/**
	 * Sets the Listener flag
	 * @param aFlag - Listener flag
	 */
	public void setListener(boolean aFlag) {
		listenerFlag = aFlag;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#register(com.cs.software.api.FrameworkIntf)
	 */
	public void register(FrameworkIntf aFramework) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#deRegister(com.cs.software.api.FrameworkIntf)
	 */
	public void deRegister(FrameworkIntf aFramework) {

	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#initMessage(com.cs.software.api.MessageIntf)
	 */
	public void initMessage(MessageIntf aData) throws Exception{
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#doMessage(com.cs.software.api.MessageIntf)
	 */
	public void doMessage(MessageIntf aData){
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#doEventMessage(com.cs.software.api.MessageIntf)
	 */
	public void doEventMessage(MessageIntf aData) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getStats()
	 */
	public MessageIntf getStats() {
		// This and the remaining TransportIntf methods are stubs that do nothing or return null,
		// false or zero.
		return(null);
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getJvmService()
	 */
	public FrameworkIntf getJvmService() {
		return(null);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getJvmId()
	 */
	public String getJvmId() {
		return(null);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#isRunning()
	 */
	public boolean isRunning() {
		return(false);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#setRunning(boolean)
	 */
	public void setRunning(boolean aFlag) {
	
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#isActive()
	 */
	public boolean isActive() {
		return(false);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#setActive(boolean)
	 */
	public void setActive(boolean aFlag) {
		
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getTotalErrorNumber()
	 */
	public long getTotalErrorNumber() {
	
		return(0);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addTotalErrorNumber()
	 */
	public void addTotalErrorNumber() {
		
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getTotalProcessed()
	 */
	public long getTotalProcessed() {
		return(0);
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addTotalProcessed()
	 */
	public void addTotalProcessed() {
		
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getInProcess()
	 */
	public long getInProcess() {
		return(0);
	}

	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addInProcess()
	 */
	public void addInProcess() {
	
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#subtractInProcess()
	 */
	public void subtractInProcess() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getTotalMsgNumber()
	 */
	public long getTotalMsgNumber() {
		return(0);
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addTotalMsgNumber()
	 */
	public void addTotalMsgNumber() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#resetTotals()
	 */
	public void resetTotals() {
		
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#init(com.cs.software.api.MessageIntf)
	 */
	public void init(MessageIntf aMsg) {
	
	}

	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#getTransportName()
	 */
	public String getTransportName() {
		return(null);
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#addTransport(com.cs.software.api.TransportIntf)
	 */
	public void addTransport(TransportIntf aTransport) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#removeTransport(com.cs.software.api.TransportIntf)
	 */
	public void removeTransport(TransportIntf aTransport) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.cs.software.api.TransportIntf#processMsgListner(com.cs.software.api.MessageIntf)
	 */
	public boolean processMsgListner(MessageIntf aMsg) {
		return (false);
	}

	
}

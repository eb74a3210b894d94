package com.cs.software.engine.queue;

import com.cs.software.api.MessageIntf;
import com.cs.software.api.TransportIntf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A named in-memory message queue. The transports attached under the same name share the queue:
 * what a writer transport adds, a reader transport gets.
 */
public class Queue {
	private static final Map<String, Queue> queues = new HashMap<String, Queue>();

	private final String name;
	private final LinkedBlockingQueue<MessageIntf> messages = new LinkedBlockingQueue<MessageIntf>();
	private final Set<TransportIntf> transports = new HashSet<TransportIntf>();

	private Queue(String aName) {
		name = aName;
	}

	/**
	 * Attaches a transport to the queue of that name, creating the queue for the first transport.
	 *
	 * @param aName the queue name
	 * @param aTransport the transport
	 * @return Queue
	 */
	public static Queue getQueue(String aName, TransportIntf aTransport) {
		synchronized (queues) {
			Queue queue = queues.computeIfAbsent(aName, Queue::new);
			queue.transports.add(aTransport);
			return queue;
		}
	}

	/**
	 * Detaches a transport; the queue is dropped when no transport is left.
	 *
	 * @param aTransport the transport
	 */
	public void remove(TransportIntf aTransport) {
		synchronized (queues) {
			transports.remove(aTransport);
			if (transports.isEmpty())
				queues.remove(name);
		}
	}

	public void addMsg(MessageIntf aMsg) {
		messages.add(aMsg);
	}

	/**
	 * Waits for the next message.
	 *
	 * @return MessageIntf the message, null if the waiting thread is interrupted
	 */
	public MessageIntf getMsg() {
		try {
			return messages.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public MessageIntf getMsgNoWait() {
		return messages.poll();
	}

	public int size() {
		return messages.size();
	}
}

package com.cs.software.engine.queue;

/**
 * Names the log of the queue readers: QueueTransport threads that read a Queue and run its messages
 * through their service.
 */
public class QueueReader {
}

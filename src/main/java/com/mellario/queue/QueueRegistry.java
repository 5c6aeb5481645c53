/*
 * Maps queue names to shared bounded queues, so a worker and a producer using the same name get
 * the same queue instance.
 */
package com.mellario.queue;

import com.google.common.collect.MapMaker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueRegistry
{
	private static ConcurrentMap<String, BlockingQueue> queues = new MapMaker().concurrencyLevel(32).makeMap();
	private static int capacity = 1000;

	public static <T> BlockingQueue<T> getQueue(String queueName) {
		BlockingQueue queue = queues.get(queueName);

		if (queue == null) {
			// Bounded at 1000 items: offer returns false and put blocks once the queue is full.
			queue = new LinkedBlockingQueue(capacity);
			queues.put(queueName, queue);
		}
		return queue;
	}
}

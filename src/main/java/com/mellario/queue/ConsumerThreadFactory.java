/*
 * Names each consumer thread after its worker's queue, so queue "log" gives thread "Queue
 * Consumer-log".
 */
package com.mellario.queue;

import java.util.concurrent.ThreadFactory;

final class ConsumerThreadFactory implements ThreadFactory {
	final QueueWorker owner;

	ConsumerThreadFactory(QueueWorker owner) {
		this.owner = owner;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "Queue Consumer-"+owner.queueName);
	}
}

/*
 * Runs on the worker's consumer thread, taking each message in turn and passing it to handle; take
 * blocks while the queue is empty.
 */
package com.mellario.queue;

import android.content.Context;
import android.util.Log;

public abstract class QueueConsumer extends QueueWorker {
	
	public QueueConsumer(Context context,String queueName) {
		super(context, queueName);
	}

	protected abstract void handle(Object obj);
	
	public abstract void flushPending();
	
	@Override
	public void run() {
		Log.i("QueueConsumer", "服务正常启动,队列[" + this.queueName + "]" + "..");
		try {
			while (!Thread.currentThread().isInterrupted()) {
				handle(queue.take());
			}
		} catch (InterruptedException ex) {
			Log.w("QueueConsumer", "消费线程阻塞被中断!");
		} finally {
			// Runs after an interrupt or after any exception from handle, so the subclass still
			// gets to deal with its pending events.
			flushPending();
		}
		
	}
}

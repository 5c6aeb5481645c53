/*
 * Buffers consumed events and passes them to processBatch as one list, either once the buffer
 * reaches batchSize or when the timer fires. A batch that throws goes to onError with its events.
 * The consumer thread calls handle, FlushTask calls flush from a Timer thread, and both check
 * flushing before flushing.
 */
package com.mellario.queue;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class BatchQueueConsumer extends QueueConsumer {
	protected final List<Object> buffer;
	int flushing = 0;

	public BatchQueueConsumer(Context context, String queueName) {
		super(context, queueName);
		buffer = new ArrayList<Object>();
		flushing = 0;

		if (interval() > 0) {
			scheduleFlush();
		}
	}

	void flush() {
		Log.i("QueueConsumer", "队列[" + this.queueName + "]" + "handler" + ",eventsBuffer size:" + buffer.size());
		// Copying and clearing under the buffer lock means events that arrive while processBatch
		// runs stay in the emptied buffer for the next batch.
		List<Object> events = new ArrayList<Object>();
		
		synchronized (buffer) {
			for (int i = 0; i < buffer.size(); i++)
				events.add(buffer.get(i));
			buffer.clear();
		}

		try {
			flushing = 1;
			processBatch(events);
		} catch (Exception ex) {
			Log.e("QueueConsumer", "批处理队列[" + this.queueName + "]" + "时出现错误!");
			onError(ex, events);
		}

		flushing = 0;
	}
	
	/**
	 * Number of buffered events that triggers a batch.
	 */
	public abstract int batchSize();
	
	/**
	 * Offers to the shared registry queue; offer does not block, so a message is not added while
	 * the queue already holds 1000 items.
	 */
	public void enqueue(Object msg) {
		if(msg != null)
		{
			if (this.queue == null) {
				this.queue = QueueRegistry.getQueue(this.queueName);
			}

			if(msg != null)
				Log.d("QueueConsumer", "插入一条日志:" + msg.toString());
			this.queue.offer(msg);
		}
	}

	public abstract void onError(Throwable ex, List<Object> events);

	public abstract void processBatch(List<Object> events);

	public abstract int interval();

	@Override
	protected void handle(Object event) {
		// Under the same lock as flush's copy and clear.
		synchronized (buffer) {
			buffer.add(event);
		}

		if ((buffer.size() >= batchSize()) && (flushing != 1))
			flush();
	}

	protected void scheduleFlush() {
		int intervalTmp = interval();
		// The interval is raised to at least 60000 ms; for example, interval() 5000 gives a first
		// run after 60 s, then one every 60 s.
		if (intervalTmp < 60000) {
			intervalTmp = 60000;
		}
		new Timer().schedule(new FlushTask(this), intervalTmp, intervalTmp);
	}

	@Override
	public void flushPending() {
		if (buffer.isEmpty()) {
			return;
		}
		flush();
	}
}

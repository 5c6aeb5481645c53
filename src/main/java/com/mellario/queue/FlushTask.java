/*
 * Timer task that flushes its consumer's buffer on each tick, but only when events are waiting and
 * flushing is not 1.
 */
package com.mellario.queue;

import android.util.Log;

import java.util.TimerTask;

final class FlushTask extends TimerTask {
	final BatchQueueConsumer owner;

	FlushTask(BatchQueueConsumer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.buffer.size() > 0 && owner.flushing != 1) {
			Log.d("QueueConsumer", "处理队列的时间间隔到,处理..");
			owner.flush();
		}
	}
}

/*
 * Creates non-daemon DownloadWorkerThreads named "pool-N-thread-M", where N counts factory
 * instances across the process and M counts the threads of one factory. A priority outside the
 * thread range is replaced by normal priority when the first thread is created and stays replaced.
 */
package com.mellario.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
	private static final AtomicInteger poolCount = new AtomicInteger(1);
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;
	private int priority;

	public NamedThreadFactory(int priority) {
		SecurityManager mgr = System.getSecurityManager();
		this.group = mgr != null ? mgr.getThreadGroup() : Thread.currentThread().getThreadGroup();
		this.namePrefix = "pool-" + poolCount.getAndIncrement() + "-thread-";
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		final DownloadWorkerThread t = new DownloadWorkerThread(this.group, r, this.namePrefix
				+ this.threadNumber.getAndIncrement(), 0L);
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		// E.g. priority 11 becomes 5 for this thread and all later threads.
		if (this.priority > Thread.MAX_PRIORITY || this.priority < Thread.MIN_PRIORITY) {
			this.priority = Thread.NORM_PRIORITY;
		}
		t.setPriority(this.priority);
		return t;
	}
}

/*
 * Thread for download tasks that installs an empty handler for its own uncaught exceptions, so
 * those exceptions are dropped silently. requestStop only interrupts it.
 */
package com.mellario.download;

class DownloadWorkerThread extends Thread implements Thread.UncaughtExceptionHandler {

	public DownloadWorkerThread(ThreadGroup group, Runnable runnable,
			String threadName, long stackSize) {

		super(group, runnable, threadName, stackSize);
		this.setUncaughtExceptionHandler(this);

	}

	/**
	 * 请求线程中止
	 */
	public void requestStop() {
		this.interrupt();
	}


	@Override
	protected void finalize() throws Throwable {
		this.uncaughtException(this, null);
		super.finalize();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable cause) {
		
	}

}

/*
 * A thread that carries an HTTP client and the request it is running, so that an uncaught
 * exception or finalization of the thread aborts that request. The thread is its own
 * uncaught-exception handler.
 */
package com.mellario.barrage.network;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 可以记录网络请求的线程
 */
public class RequestThread extends Thread implements Thread.UncaughtExceptionHandler {
    public HttpClient client;

    public HttpRequestBase request;

	/**
	 * Constructs a new Thread with a runnable object, the name of the thread
     * and a target stack size.
     */
    public RequestThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize) {
        super(group,runnable, threadName,stackSize);
        this.setUncaughtExceptionHandler(this);
    }

	@Override
	protected void finalize() throws Throwable {
		// Passing null reuses the abort logic without printing a stack trace, because printing
		// happens only for a non-null exception.
		this.uncaughtException(this, null);
		super.finalize();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (client != null) {
				// The request is aborted only when client is also set, and client is then cleared.
				if (request != null) {
					if (!request.isAborted()) {
						request.abort();
					}
				}
				client = null;
			}
        } catch (Exception ignore) {
        }   
		if (ex != null) {
			ex.printStackTrace();
		}
    }   
}

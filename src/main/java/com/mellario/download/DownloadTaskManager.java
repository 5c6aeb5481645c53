package com.mellario.download;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added task as a DownloadTaskRunner on a pool of DownloadWorkerThreads and sends its events
 * to every registered Handler as Messages: what 0 start (file name), 1 progress, 2 success,
 * 3 failure; obj is the task. Tasks are listed by state: 1 running, any other value ended.
 */
public class DownloadTaskManager implements TaskManager {
	private static final List<Handler> listeners = new CopyOnWriteArrayList<Handler>();

	final AbstractDownloader downloader;
	private final Map<DownloadTask<?>, DownloadTaskRunner> running = new ConcurrentHashMap<DownloadTask<?>, DownloadTaskRunner>();
	private final List<DownloadTask<?>> ended = new CopyOnWriteArrayList<DownloadTask<?>>();
	private ExecutorService executor;

	public DownloadTaskManager(Context context) {
		downloader = new MultiThreadDownloader(context);
	}

	public static void registerListener(Handler handler) {
		if (!listeners.contains(handler)) {
			listeners.add(handler);
		}
	}

	/**
	 * Records that the task has ended (finished, failed or cancelled): it leaves the running tasks
	 * and is listed under the ended ones.
	 */
	static void markEnded(DownloadTaskManager manager, DownloadTask<?> task) {
		manager.running.remove(task);
		if (!manager.ended.contains(task)) {
			manager.ended.add(task);
		}
	}

	static void dispatchMessage(DownloadTaskManager manager, byte what, DownloadTask<?> task) {
		for (Handler handler : listeners) {
			handler.obtainMessage(what, task).sendToTarget();
		}
	}

	@Override
	public List<DownloadTask<?>> getTasks(int state) {
		if (state == 1) {
			return new ArrayList<DownloadTask<?>>(running.keySet());
		}
		return new ArrayList<DownloadTask<?>>(ended);
	}

	/**
	 * Fails only when the task is already running.
	 */
	@Override
	public synchronized boolean addTask(DownloadTask<?> task) {
		if (running.containsKey(task)) {
			return false;
		}
		DownloadTaskRunner worker = new DownloadTaskRunner(this, task);
		running.put(task, worker);
		ended.remove(task);
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool(new NamedThreadFactory(Thread.NORM_PRIORITY));
		}
		executor.execute(worker);
		return true;
	}

	/**
	 * Stops a running task. Its parts then fail with code 3, and as it is cancelled its download
	 * record is deleted.
	 */
	@Override
	public boolean removeTask(DownloadTask<?> task) {
		DownloadTaskRunner worker = running.get(task);
		if (worker == null) {
			return false;
		}
		worker.cancelled = true;
		worker.cancel();
		return true;
	}

	int getTaskCount() {
		return running.size();
	}

	/**
	 * Lets the pool's threads end; the next addTask starts a new pool.
	 */
	synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	void deleteRecord(String url) {
		downloader.getLogStore().delete(url);
	}
}

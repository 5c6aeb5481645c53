/*
 * Runs one task by handing its URL, size and extension to the manager's downloader, together with
 * a DownloadTaskListener. cancel interrupts the running thread and clears the active flag.
 */
package com.mellario.download;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

final class DownloadTaskRunner implements Runnable {

	final AtomicBoolean active;
	private DownloadWorkerThread thread;
	final DownloadTaskManager manager;
	volatile boolean cancelled;
	DownloadTask<?> task;

	public DownloadTaskRunner(DownloadTaskManager manager, DownloadTask<?> task) {
		this.manager = manager;
		this.task = null;
		this.active = new AtomicBoolean(false);
		this.thread = null;
		this.cancelled = false;

		// 记录任务
		this.task = task;
		this.active.set(true);
	}

	/**
	 * 获取当前线程所下载的任务。
	 * 
	 * @return 关联的下载任务
	 */
	public DownloadTask<?> getTask() {
		return this.task;
	}

	/**
	 * Returns false until run has recorded its thread, so a runner that has not started never
	 * reports active.
	 */
	public boolean isActive() {
		if (this.active.get() && this.thread != null && !thread.isInterrupted()) {
			return true;
		}
		return false;
	}

	
	public synchronized void cancel() {
		if (this.thread != null && !thread.isInterrupted()) {
			thread.requestStop();
		}
		this.active.set(false);
	}

	@Override
	public void run() {
		// The cast requires this runner to execute on a DownloadWorkerThread. cancel and isActive
		// rely on this field.
		this.thread = (DownloadWorkerThread) Thread.currentThread();
		try {
			TaskHolder request = new TaskHolder();
			request.task = task;

			this.manager.downloader.startDownload(this.task.url,
					this.task.fileSize, new DownloadTaskListener(this),
					this.task.extension, request);
		} catch (Exception e) {
			// Exceptions thrown out of startDownload take the same ending steps as the listener's
			// onFailure, using error code 0.
			Log.e("DownloadImpl", "中断下载,下载出现异常:" + e.getMessage());
			task.exception = new DownloadException(0, e.getMessage());
			DownloadTaskManager.markEnded(manager, task);
			this.active.set(false);
			// 通知任务中断
			DownloadTaskManager.dispatchMessage(manager, (byte) 3, task);
			// 任务数为0时尝试关闭
			if (manager.getTaskCount() == 0) {
				manager.shutdown();
			}
		}
	}
}

package com.mellario.download;

import android.util.Log;

import java.io.File;

/**
 * Copies downloader results into the task and dispatches message codes 0 (file name), 1
 * (progress), 2 (success) and 3 (interrupted).
 */
final class DownloadTaskListener implements DownloadCallback {
	final DownloadTask2 task;

	DownloadTaskListener(DownloadTask2 task) {
		this.task = task;
	}

	@Override
	public void onProgress(int fileTotalSize, int downloaded, int connNums,
			long useTime, String filePath) {
		// 更新下载进度
		this.task.task.totalBytes = fileTotalSize;

		// 更新下载文件大小
		if (this.task.task.fileSize != fileTotalSize) {
			this.task.task.fileSize = fileTotalSize;
		}

		this.task.task.downloadedBytes = downloaded;
		// connNums carries bytes transferred in this session, not a connection count.
		this.task.task.retryCount = connNums;
		this.task.task.startTime = useTime;
		this.task.task.savePath = filePath;
		// 通知下载进度
		DownloadTaskManager.dispatchMessage(this.task.manager,
				(byte) 1, this.task.task);
	}

	@Override
	public void onSuccess(int downloadBytes, String filePath) {
		Log.i("DownloadImpl", "下载成功!" + filePath);
		this.task.task.fileSize = downloadBytes;
		this.task.task.downloadedBytes = downloadBytes;
		this.task.task.savePath = filePath;

		File file = new File(filePath);
		// A missing or short file turns success into failure 6. onFailure already persists the
		// task, clears active and may shut down, and the steps below then run again.
		if (file.exists() && file.length() == downloadBytes) {
			// 通知下载成功
			DownloadTaskManager.dispatchMessage(this.task.manager,
					(byte) 2, this.task.task);
		} else {
			Log.e("DownloadImpl", "下载成功后检查本地文件失败 " + filePath);
			onFailure(6, new Throwable());
		}

		this.task.active.set(false);
		DownloadTaskManager.persistTask(this.task.manager, this.task.task);
		// 任务数为0时尝试关闭
		if (this.task.manager.getTaskCount() == 0) {
			this.task.manager.shutdown();
		}

	}

	@Override
	public void onFailure(int code, Throwable cause) {
		Log.d("DownloadImpl", "中断下载.." + code + "," + cause.getMessage());
		this.task.task.exception = new DownloadException(code,
				cause.getMessage());
		DownloadTaskManager.persistTask(this.task.manager, this.task.task);

		// A plain failure keeps the record so the download can resume. It is removed only for a
		// cancelled task.
		if (this.task.cancelled) {
			this.task.manager.deleteRecord(this.task.task.url);
		}
		this.task.active.set(false);
		// 通知任务中断
		DownloadTaskManager.dispatchMessage(this.task.manager,
				(byte) 3, this.task.task);

		// 任务数为0时尝试关闭
		if (this.task.manager.getTaskCount() == 0) {
			this.task.manager.shutdown();
		}
	}

	@Override
	public void onFileName(String fileName) {
		this.task.task.position = fileName;
		DownloadTaskManager.dispatchMessage(this.task.manager,
				(byte) 0, this.task.task);
	}
}

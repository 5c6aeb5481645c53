/*
 * Turns downloader callbacks into updates on the runner's task and messages to the manager. The
 * message codes are 0 after naming, 1 for progress, 2 for success and 3 for failure. Success and
 * failure also clear the runner's active flag and mark the task ended. They shut the manager down
 * once it has no tasks left.
 */
package com.mellario.download;

import android.util.Log;

import java.io.File;

final class DownloadTaskListener implements DownloadCallback {
	final DownloadTaskRunner runner;

	DownloadTaskListener(DownloadTaskRunner runner) {
		this.runner = runner;
	}

	@Override
	public void onProgress(int fileTotalSize, int downloaded, int sessionBytes,
			long useTime, String filePath) {
		// 更新下载进度
		this.runner.task.totalBytes = fileTotalSize;

		// 更新下载文件大小
		if (this.runner.task.fileSize != fileTotalSize) {
			this.runner.task.fileSize = fileTotalSize;
		}

		this.runner.task.downloadedBytes = downloaded;
		this.runner.task.sessionBytes = sessionBytes;
		this.runner.task.elapsedTime = useTime;
		this.runner.task.savePath = filePath;
		// 通知下载进度
		DownloadTaskManager.dispatchMessage(this.runner.manager,
				(byte) 1, this.runner.task);
	}

	@Override
	public void onSuccess(int downloadBytes, String filePath) {
		Log.i("DownloadImpl", "下载成功!" + filePath);
		this.runner.task.fileSize = downloadBytes;
		this.runner.task.downloadedBytes = downloadBytes;
		this.runner.task.savePath = filePath;

		File file = new File(filePath);
		// Success is announced only when the file on disk exists with exactly the reported size;
		// otherwise it becomes failure code 6.
		if (file.exists() && file.length() == downloadBytes) {
			// 通知下载成功
			DownloadTaskManager.dispatchMessage(this.runner.manager,
					(byte) 2, this.runner.task);
		} else {
			Log.e("DownloadImpl", "下载成功后检查本地文件失败 " + filePath);
			onFailure(6, new Throwable());
		}

		this.runner.active.set(false);
		DownloadTaskManager.markEnded(this.runner.manager, this.runner.task);
		// 任务数为0时尝试关闭
		if (this.runner.manager.getTaskCount() == 0) {
			this.runner.manager.shutdown();
		}

	}

	@Override
	public void onFailure(int code, Throwable cause) {
		Log.d("DownloadImpl", "中断下载.." + code + "," + cause.getMessage());
		this.runner.task.exception = new DownloadException(code,
				cause.getMessage());
		DownloadTaskManager.markEnded(this.runner.manager, this.runner.task);

		// Only a cancelled task has its saved record deleted; other failures leave the record in
		// place.
		if (this.runner.cancelled) {
			this.runner.manager.deleteRecord(this.runner.task.url);
		}
		this.runner.active.set(false);
		// 通知任务中断
		DownloadTaskManager.dispatchMessage(this.runner.manager,
				(byte) 3, this.runner.task);

		// 任务数为0时尝试关闭
		if (this.runner.manager.getTaskCount() == 0) {
			this.runner.manager.shutdown();
		}
	}

	@Override
	public void onFileName(String fileName) {
		// The name is stored in storageMode, and the task is then sent with message code 0.
		this.runner.task.storageMode = fileName;
		DownloadTaskManager.dispatchMessage(this.runner.manager,
				(byte) 0, this.runner.task);
	}
}

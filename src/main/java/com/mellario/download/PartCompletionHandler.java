package com.mellario.download;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One handler exists per part, but all handlers share the counters, parts map, running count and
 * first failure. Whichever part ends last does the finishing.
 */
final class PartCompletionHandler implements PartListener {

	final MultiThreadDownloader owner;
	private final AtomicInteger sessionDone;
	private final AtomicInteger totalDone;
	private final DownloadInfo downloadLog;
	private final ConcurrentMap parts;
	private final AtomicInteger remainingThreads;
	private final int threadCount;
	private final RandomAccessFile file;
	private final DownloadTask<?> task;
	private final String url;
	private final TaskHolder request;
	private final String extension;
	private final DownloadCallback callback;
	private final long startTime;
	private final AtomicReference<Throwable> failure;

	PartCompletionHandler(MultiThreadDownloader owner,
			AtomicInteger sessionTransferred, AtomicInteger totalTransferred,
			DownloadInfo info, ConcurrentMap partCache,
			AtomicInteger remainingThreads, int threadCount,
			RandomAccessFile file, DownloadTask<?> task, String url,
			TaskHolder request,
			String extension,
			DownloadCallback callback, long startTime, AtomicReference<Throwable> failure) {
		this.owner = owner;
		// sessionDone receives the counter that starts at 0, so it holds bytes for this session
		// only.
		this.sessionDone = sessionTransferred;
		// totalDone receives the counter that starts at the previously downloaded total, so it
		// holds the overall byte count.
		this.totalDone = totalTransferred;
		this.downloadLog = info;
		this.parts = partCache;
		this.remainingThreads = remainingThreads;
		this.threadCount = threadCount;
		this.file = file;
		this.task = task;
		this.url = url;
		this.request = request;
		this.extension = extension;
		this.callback = callback;
		this.startTime = startTime;
		this.failure = failure;
	}

	@Override
	public void onPartEvent(int index, Throwable cause, int chunk,
			int partDownloaded) {
		if (chunk > 0) {
			sessionDone.addAndGet(chunk);
		}

		int totalDownloaded = totalDone.addAndGet(chunk);
		downloadLog.downloaded = totalDownloaded;
		// Stores the part's cumulative count, including earlier sessions. Zero is skipped.
		if (partDownloaded > 0) {
			parts.put(index, partDownloaded);
		}

		// The data event that brings the total to the file size also counts down, and every part
		// counts down again when it exits. The counter can therefore go below zero, and only the
		// event that hits exactly zero finishes.
		if (cause != null || totalDownloaded >= downloadLog.filesize) {
			// A part's failure is kept, as the part that ends last may itself end normally.
			if (cause != null && !(cause instanceof StopSignalException)) {
				failure.compareAndSet(null, cause);
			}
			int surplus = remainingThreads.decrementAndGet();
			if (surplus >= 0) {
				Log.i("[DownloadSupport]", "下载总线程数[" + this.threadCount + "],等待[->"
						+ surplus + "]中断.." + this.downloadLog.url);
			}
			if (Math.abs(surplus) == 0) {
				boolean complete = (totalDownloaded >= this.downloadLog.filesize);
				Log.w("[DownloadSupport]", "下载完成，做最后的处理["
						+ complete + "].." + this.downloadLog.url 
						+ ",parts：" + this.parts
						+ ",downloadLog.filesize:" + this.downloadLog.filesize
						+ ",totaled:" + totalDownloaded);

				owner.closeQuietly(this.file);
				this.downloadLog.setParts(this.parts);

				if ((cause != null) || complete) {
					if (complete) {
						DownloadUtils.writeLog(this.task, this.downloadLog,
								totalDownloaded, false, 1);
						DownloadState.getInstance().activeDownloads.put(this.url,
								false);
						Log.d("[DownloadSupport]", "设置分片下载线程全部结束。"
								+ this.url);
						owner.resolveTempFile(this.request, this.downloadLog,
								this.extension);
						callback.onSuccess(
								this.downloadLog.filesize,
								this.downloadLog.location);
					} else {
						// Saving the log on failure keeps part offsets for a later resume.
						owner.saveTaskLog(this.downloadLog);
						DownloadState.getInstance().activeDownloads.put(this.url,
								false);
						Log.d("[DownloadSupport]", "设置分片下载线程全部结束。"
								+ this.url);

						// The first part failure is reported. With none, every part ended normally
						// but short of the file size, which is reported as a network failure.
						Throwable failed = failure.get() != null ? failure.get()
								: new IOException("下载数据不完整");
						// 网络请求异常（系统会有底层异常封装，无法给予具体错误，自行控制）
						if ((failed instanceof IOException)
								|| (failed instanceof MalformedURLException)
								|| (failed instanceof ProtocolException)) {
							callback.onFailure(4, failed);
						} else if (failed instanceof DownloadException) {
							DownloadException downloadCause = (DownloadException) failed;
							callback.onFailure(downloadCause.errorCode,
									downloadCause);
						} else {
							callback.onFailure(0, failed);
						}
					}
				}
			}
		} else {
			// Only non-final events report progress. sessionBytes is the bytes transferred in this
			// session.
			callback.onProgress(
					this.downloadLog.filesize, this.downloadLog.downloaded,
					this.sessionDone.get(),
					System.currentTimeMillis() - this.startTime,
					this.downloadLog.location);
		}
	}
}

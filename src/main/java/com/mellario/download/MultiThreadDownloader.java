/*
 * Splits one HTTP download into one to three parts, each fetched by its own DownloadPartThread
 * into a preallocated file, and blocks until every part thread has ended. It first settles the
 * file size and resumes from the byte counts saved per part. It reports the name and the starting
 * progress, then gives each part a PartCompletionHandler that shares the counters, abort flag and
 * first-failure slot. The handler of the last part to end reports success or failure.
 */
package com.mellario.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class MultiThreadDownloader extends AbstractDownloader {

	
	public MultiThreadDownloader(Context context) {
		super(context);
		configureHttp();
	}

	@SuppressWarnings("deprecation")
	private void configureHttp() {
		// Below Froyo, HTTP keep-alive is turned off for the whole process.
		int sdkInt = Integer.parseInt(Build.VERSION.SDK);
		if (sdkInt < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	final void doDownload(String url, DownloadInfo info,
			int protocolFileSize, DownloadCallback callback, String extension,
			final TaskHolder req) throws IOException {
		
		DownloadTask<?> task = req.task;
		boolean singleThread = false;

		// protocolFileSize无效
		if (protocolFileSize <= 0) {
			// When the caller gives no usable size, the length is fetched from the server.
			int len = fetchContentLength(url, info, req);

			// 任务记录的大小与实际长度不一致时以任务记录为准
			if (req.task.expectedSize > 0 && len > 0 && req.task.expectedSize != len) {
				protocolFileSize = req.task.expectedSize;
				DownloadUtils.writeLog(req.task, info, len, true, 4);
			} else {
				protocolFileSize = len;
			}
			// protocolFileSize还是无效，报错
			if (protocolFileSize <= 0) {
				callback.onFailure(1, new Exception("未知的文件大小!"));
				return;
			}
		}

		DownloadState.getInstance().activeDownloads.put(url, true);
		info.filesize = protocolFileSize;

		if (task.singleThread) {
			singleThread = task.singleThread;
		}

		// 线程设定
		int threadCount;
		if (singleThread) {
			threadCount = 1;
		} else {
			threadCount = DownloadUtils.chunkCountFor(protocolFileSize);
		}
		// 计算线程分割长度
		int partSize = protocolFileSize / threadCount;

		callback.onFileName(this.storageMode);

		// 检查本地存储状态,如果不能存储则报告异常并终止
		RandomAccessFile sizedFile = null;
		try {
			// Preallocating the full length lets each part seek and write independently. If this
			// fails, the file is closed, the URL is no longer marked active and failure 2 is
			// reported.
			sizedFile = new RandomAccessFile(info.location, "rw");
			sizedFile.setLength(protocolFileSize);
			sizedFile.close();
		} catch (Exception e) {
			try {
				if (sizedFile != null) {
					sizedFile.close();
				}
			} catch (IOException ignored) {
			}
			DownloadState.getInstance().activeDownloads.put(url, false);
			callback.onFailure(2, new Exception("创建临时文件失败"
							+ info.location));
			return;
		}

		// 针对线程数与上次下载的不同直接执行重新下载的策略
		if (info.getParts().size() != threadCount) {
			Log.w("[DownloadSupport]", "历史线程数与当前计算的线程数不一致!重新下载..");
			info.getParts().clear();
			info.downloaded = 0;
		}

		// 计算上次已下载的进度
		ConcurrentMap<Integer, Integer> downloadLogParts = new ConcurrentHashMap<Integer, Integer>();
		int previousDownloaded = 0;
		for (int i = 0; i < threadCount; i++) {
			// The parts map is keyed by part index. Missing or non-positive counts add nothing,
			// and the sum replaces info.downloaded when the two disagree.
			Integer part = info.getParts().get(i);
			previousDownloaded = previousDownloaded
					+ (((part == null || part <= 0) ? 0 : part));
		}
		Log.w("[DownloadSupport]", "线程分片计算的下载字节总数:" + previousDownloaded + ",已下载的字节数:"
				+ info.downloaded);
		if (info.downloaded != previousDownloaded) {
			Log.e("[DownloadSupport]", "线程分片计算的下载字节总数和已下载的不符");
			info.downloaded = previousDownloaded;
		}
		callback.onProgress(
				protocolFileSize, info.downloaded, 0, 0, info.location);

		AtomicInteger totalTransferred = new AtomicInteger(info.downloaded);
		AtomicInteger sessionTransferred = new AtomicInteger(0);
		CountDownLatch doneSignal = new CountDownLatch(threadCount);
		AtomicBoolean stopFlag = new AtomicBoolean(false);
		// The first part failure, reported by whichever part ends last.
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		List<DownloadPartThread> workers = new ArrayList<DownloadPartThread>(
				threadCount);
		final long startTime = System.currentTimeMillis();

		// Each part's final event lowers this count, and the handler that brings it to 0 does the
		// closing and reporting.
		final AtomicInteger waitingCount = new AtomicInteger(threadCount);
		for (int threadId = 0; threadId < threadCount; threadId++) {
			//开始下载时需要计算已下载的部分
			Integer part = info.getParts().get(threadId);
			int partDownloaded = (part != null && part > 0) ? part : 0;
			// A resumed part starts after its saved bytes. For example, with 1,500,000-byte parts,
			// part 1 with 400 bytes saved starts at 1,500,400.
			int startPos = (partSize) * threadId + partDownloaded;
			// Each part gets its own handle seeked to its start, so the parts never share a file
			// position.
			RandomAccessFile outFile = new RandomAccessFile(
					info.location, "rw");
			outFile.seek(startPos);
			int endPos = (partSize) * (threadId + 1) - 1;
			if (threadId == (threadCount - 1)) {
				endPos = protocolFileSize - 1;
			}
			Log.d("[DownloadSupport]", "下载分片[" + (threadId + 1) + "]:"
					+ startPos + "-" + endPos);
			DownloadPartThread worker = new DownloadPartThread(this, task,
					url, protocolFileSize, startPos, endPos,
					partDownloaded,
					outFile,
					doneSignal, stopFlag, threadId, new PartCompletionHandler(
							this, sessionTransferred, totalTransferred, info,
							downloadLogParts, waitingCount, threadCount,
							outFile, task, url, req, extension,
							callback, startTime, failure));
			workers.add(worker);
			worker.start();
		}

		for (DownloadPartThread worker : workers) {
			try {
				// Joining keeps doDownload blocked until every part thread ends. An interrupt here
				// sets the stop flag, which each part checks after its next read.
				worker.join();
			} catch (Exception e) {
				stopFlag.set(true);
			}
		}
	}
}

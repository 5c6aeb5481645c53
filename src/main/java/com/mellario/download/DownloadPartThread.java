/*
 * Downloads one byte range of a file and writes it through its own RandomAccessFile, which is
 * already positioned at the range start. The bytes come from the task's byte source or from an
 * HTTP Range request. Each chunk written is reported to the PartListener along with the part's
 * running total. However the loop ends, the catch block counts down the latch and sends one final
 * event carrying the exception; a StopSignalException in that event marks a normal end. The shared
 * abort flag stops every part at once.
 */
package com.mellario.download;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载线程类
 */
class DownloadPartThread extends Thread {

	final MultiThreadDownloader downloader;
	
	/**
	 * 已下载数据长度
	 */
	private int downloaded = 0;

	/**
	 * 下载资源地址
	 */
	private String url = null;

	/**
	 * 文件总大小
	 */
	private int totalSize = 0;

	/**
	 * 下载线程分片序列
	 */
	private int partIndex = 0;

	private DownloadTask<?> task;

	private final int start;
	private final int end;
	private final RandomAccessFile file;
	private final CountDownLatch latch;
	AtomicBoolean abort;
	private final PartListener listener;
	
	/**
	 * 
	 * @param url
	 *            下载地址
	 * @param start
	 *            起始位置
	 * @param end
	 *            结束位置
	 * @param downloaded
	 *            已下载长度
	 * @param file
	 *            下载存储随机文件句柄
	 * @param latch
	 *            线程计数锁
	 * @param abort
	 *            中断下载标志
	 * @param partIndex
	 *            线程分区下标
	 */
	public DownloadPartThread(MultiThreadDownloader downloader, DownloadTask<?> task,
				String url, int totalSize, int start, int end, int downloaded, RandomAccessFile file,
				CountDownLatch latch, AtomicBoolean abort, int partIndex,
				PartListener listener) {
		super();
		this.downloader = downloader;
		this.task = task;
		this.url = url;

		this.totalSize = totalSize;
		this.start = start;
		this.end = end;
		// Because this starts from the bytes saved earlier, each reported total covers the whole
		// part. For example, 500 bytes saved plus one 8192-byte chunk reports 8692.
		this.downloaded = downloaded;

		this.file = file;
		this.latch = latch;
		this.abort = abort;
		this.partIndex = partIndex;
		this.listener = listener;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			// A resumed part that is already full has start past end, such as start 1000 and end
			// 999. It ends at once as a normal stop, with no request made.
			if (this.start > this.end) {
				throw new StopSignalException();
			}

			// 任务自带数据源时直接读取对应区间 (end is inclusive, as in the Range below)
			if (task != null && task.byteSource != null) {
				byte[] content = task.byteSource.readBytes(start, end - start + 1);
				in = new ByteArrayInputStream(content);
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(this.url)
						.openConnection();
				this.downloader.configureConnection(conn);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				conn.setRequestProperty("Accept-Ranges",  "bytes");
				// Any response code the downloader rejects fails the part with error code 5 before
				// anything is read.
				if (!this.downloader.isSuccessCode(conn.getResponseCode())) {
					throw new DownloadException(5,
							"无效的响应码[" + conn.getResponseCode() + "]!");
				}
				in = conn.getInputStream();
			}
			byte[] buff = new byte[8192];
			int chunk = 0;
			while (!isInterrupted()) {
				chunk = in.read(buff);
				if (chunk == -1) {
					break;
				}
				// The flag is checked after each read, so a chunk read while abort is set is
				// dropped unwritten and the part fails with code 3.
				if (this.abort.get()) {
					throw new DownloadException(3, "下载线程中断!");
				}

				try {
					file.write(buff, 0, chunk);
				} catch (IOException e) {
					throw new DownloadException(6, "写文件时出现IO错误");
				}
				this.downloaded += chunk;
				this.listener.onPartEvent(this.partIndex, null, chunk,
						this.downloaded);
				synchronized (this) {
					try {
						// The 10 ms pause after every chunk caps each part at about 819,200 bytes
						// per second when reads return the full 8192 bytes.
						this.wait(10);
					} catch (InterruptedException e) {
						// Keeps the interrupt, so the loop stops.
						interrupt();
					}
				}
			}

			// Reaching here, at end of stream or on interruption, is a normal end. Throwing sends
			// it through the catch that reports the part's final event.
			throw new StopSignalException();
		} catch (Exception e) {
			this.latch.countDown();
			this.listener.onPartEvent(this.partIndex, e, 0, this.downloaded);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
}

/*
 * Static helpers for download setup and debugging. They choose how many parts a file is split into
 * and turn a URL into a string usable as a file name. When debugging is enabled, they append one
 * line per download to a log file on external storage.
 */
package com.mellario.download;

import java.io.FileWriter;
import java.util.Date;

final class DownloadUtils {

	/**
	 * 计算线程分片数
	 * 
	 * @param size
	 *            文件大小
	 * @return 线程数
	 */
	public static int chunkCountFor(int size) {
		// 不超过1M只启用1个线程
		if (size <= (1024 * 1024)) {
			return 1;
		} else if (size > (1024 * 1024) && size <= ((1024 * 1024) * 5f)) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * 转换存储文件的URL地址
	 * 
	 * @param url
	 *            URL地址
	 * @return 可用作文件名的字符串
	 */
	public static String toFileKey(String url) {
		/**
		 * 去掉不能用作文件名的符号
		 * */
		String fileKey = url.replaceAll("[.:/,%?&= ]", "");
		return fileKey.replaceAll("[+]+", "");
	}
	
	
	public static void writeLog(DownloadTask<?> task, DownloadInfo info,
			int fileSize, boolean readLogError, int succeedType) {
		// expectedSize is passed as the protocol size.
		writeLogEntry(task.getUrl(), task.expectedSize, info, fileSize, readLogError,
				succeedType);
	}
	
	/**
	 * 写SD卡下载日志
	 * 
	 * @param info
	 *            日志缓存
	 * @param fileSize
	 *            下载文件大小
	 * @param readError
	 *            日志读取错误
	 * @param succeedType
	 *            下载日志获取方式
	 */
	public static void writeLogEntry(String url, int protocolFileSize,
			DownloadInfo info, int fileSize, boolean readError, int succeedType) {
		/*
		 * 只有在DebugFlags.enabled为true的情况下,才会把下载日志写至SDCard
		 */
		if (!DebugFlags.enabled) {
			return;
		}

		final String logPath = "/mnt/sdcard/downloadlog.txt";
		FileWriter logWriter = null;
		try {
			logWriter = new FileWriter(logPath, true);

			StringBuffer buffer = new StringBuffer();
			// When info is null, the line records null for the saved size and location instead of
			// reading them.
			if (info == null) {
				buffer.append("date=" + new Date().toLocaleString()
						+ ", succeedType=" + succeedType + ", error="
						+ readError + ", protolFileSize=" + protocolFileSize
						+ ", logEntityFileSize=null, downloadFileSize="
						+ fileSize + ", location=null, url=" + url + "\r\n");
			} else {
				buffer.append("date=" + new Date().toLocaleString()
						+ ", succeedType=" + succeedType + ", error="
						+ readError + ", protolFileSize=" + protocolFileSize
						+ ", logEntityFileSize=" + info.filesize
						+ ", downloadFileSize=" + fileSize + ", location="
						+ info.location + ", url=" + url + "\r\n");
			}

			logWriter.append(buffer.toString());
			logWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (logWriter != null) {
					logWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

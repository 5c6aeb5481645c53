/*
 * Prepares the download of one URL and hands the actual transfer to the subclass's doDownload.
 * startDownload loads the saved DownloadInfo from logStore and either reports an already finished
 * file or picks a storage directory. It then checks free space, may probe the size over HTTP, and
 * sets a ".tmp" location before calling doDownload. Subclasses persist progress through
 * saveTaskLog and finish with resolveTempFile. The instance fields storageMode and logStore and
 * the static subDir are shared state, and resolveStorageDir and startDownload can clear subDir to
 * an empty string for every instance.
 */
package com.mellario.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import org.common.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class AbstractDownloader implements Downloader {

	Context context;

	/**
	 * "1" or "2" selects external storage, and any value longer than one character is used as a
	 * directory path; resolveStorageDir sets it to "0" after falling back to internal storage.
	 */
	String storageMode = "1"; // 存储方式

	final static String LOG_TAG = "adownload";

	DownloadStore logStore = null;

	private static String subDir = File.separator + "_skydownload";

	public AbstractDownloader(Context context) {
		this.context = context;
		logStore = new FileDownloadStore(context);
	}

	/**
	 * First renames the file to customName in its current directory, then moves it into
	 * customLocation keeping its name, saving the log after each successful move; e.g.
	 * "/s/_skydownload/a.apk" with name "b.apk" and location "/c" ends as "/c/b.apk", while a
	 * failed move leaves location unchanged.
	 */
	private void relocateFile(TaskHolder holder, DownloadInfo info) {
		if (StringUtils.hasText(holder.task.customName) && !info.location.endsWith(holder.task.customName)) {
			File newLoc = new File(StringUtils.substringBeforeLast(info.location, File.separator) + File.separator
					+ holder.task.customName);
			if (moveFile(info.location, newLoc)) {
				info.location = newLoc.getAbsolutePath();
				saveTaskLog(info);
			}
		}
		if (StringUtils.hasText(holder.task.customLocation)
				&& !info.location.startsWith(holder.task.customLocation)) {
			File newLoc = new File(holder.task.customLocation, StringUtils.substringAfterLast(info.location,
					File.separator));
			if (moveFile(info.location, newLoc)) {
				info.location = newLoc.getAbsolutePath();
				saveTaskLog(info);
			}
		}
	}

	private boolean hasCustomPath(TaskHolder holder) {
		return holder != null && holder.task != null
				&& (StringUtils.hasText(holder.task.customLocation) || StringUtils.hasText(holder.task.customName));
	}

	static boolean fileExists(String file) {
		return StringUtils.isEmpty(file) ? false : new File(file).exists();
	}

	/**
	 * A size of zero or less skips the check and returns true; otherwise 10 MB are reserved, so
	 * with 1000 free blocks of 4096 bytes (4,096,000 bytes) any positive size fails.
	 */
	private static synchronized boolean hasEnoughSpace(String dir, long bytes) {
		boolean enough = true;
		if (bytes > 0) {
			StatFs stat = new StatFs(dir);
			long blockSize = stat.getBlockSize();
			// keep a 10 MB reserve on top of the file size
			if (10 * 1024 * 1024 + bytes > blockSize * stat.getAvailableBlocks()) {
				enough = false;
			}
		}
		return enough;
	}

	/**
	 * An existing destination is deleted before the rename; an empty source path or null
	 * destination returns false.
	 */
	private synchronized boolean moveFile(String srcFilePath, File destFile) {
		if (destFile != null && destFile.exists()) {
			destFile.delete();
		}
		return StringUtils.isEmpty(srcFilePath) || destFile == null ? false : new File(srcFilePath)
				.renameTo(destFile);
	}


	protected void configureConnection(HttpURLConnection con) throws ProtocolException {
		con.setUseCaches(false);
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setDoInput(true);
		con.setDoOutput(false);
		con.setRequestMethod("GET");
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
		con.setRequestProperty("User-Agent", "Android");
		con.setRequestProperty("Pragma", "no-cache");
		con.setRequestProperty("Accept-Language", "zh-CN");
		con.setRequestProperty("Accept", "*/*");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Sky-Content-Version", "1");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		// Identity encoding keeps the Content-Length header equal to the raw byte count that is
		// read.
		con.setRequestProperty("Accept-Encoding", "identity");
	}

	/**
	 * Returns 0 whenever the size stays unknown: the request throws, no headers arrive,
	 * Content-Length is missing or unparsable, or the content type is not empty, octet-stream or
	 * APK; callers treat 0 as unknown.
	 */
	protected int fetchContentLength(String url, DownloadInfo info, TaskHolder holder) {
		int length = 0;
		DownloadTask task = holder.task;
		// With a byte source and no known size, the size comes from the source and no request is
		// made.
		if (task != null && task.byteSource != null && info.filesize <= 0) {
			length = task.byteSource.size();
		} else {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				configureConnection(con);
				// Reading the header fields is what sends the request.
				Map<String, List<String>> headers = con.getHeaderFields();
				if (headers != null) {
					if (con.getContentType() == null || con.getContentType().equals("")
							|| con.getContentType().equals("application/octet-stream")
							|| con.getContentType().equals("application/vnd.android.package-archive")) {
						for (Map.Entry<String, List<String>> ent : headers.entrySet()) {
							String key = ent.getKey();
							if (key != null && "Content-Length".equalsIgnoreCase(key)) {
								if (ent.getValue() != null && ent.getValue().size() > 0) {
									try {
										length = Integer.parseInt(ent.getValue().get(0));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						// A rejected content type is recorded with log code 4 and the length stays
						// 0.
						DownloadUtils.writeLogEntry(url, 0, null, 0, true, 4);
						Log.w(LOG_TAG, "文件头格式不符" + con.getContentType());
						length = 0;
					}
				}
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.w(LOG_TAG, "预下载文件的大小:" + length + ",url:" + url);
		return length;
	}

	@Override
	public void startDownload(String url, int fileSize, DownloadCallback listener, String extension, TaskHolder holder)
			throws IOException {
		DownloadInfo info = logStore.load(url);
		if (StringUtils.hasText(info.location) && info.downloaded > 0) {
			Log.d(LOG_TAG, "已下载的字节数:" + info.downloaded + ",url:" + url);
		}
		// The download is skipped only when the saved file exists, filesize is positive and
		// downloaded equals filesize.
		if (!fileExists(info.location) || info.downloaded != info.filesize || info.filesize <= 0) {
			// Saved progress is discarded when bytes were recorded but the file is gone, or when
			// the saved file's parent directory no longer exists.
			if (info.downloaded > 0 && !fileExists(info.location)
					|| info.location != null
							&& !fileExists(StringUtils
									.substringBeforeLast(info.location, File.separator))) {
				Log.w(LOG_TAG, "文件被删除或下载位置变化," + info.location);
				resetTask(info);
			}
			int length = 0;
			// A new location is chosen only when none is saved, so a resumed download keeps its
			// temp path.
			if (StringUtils.isEmpty(info.location)) {
				String dataDir;
				if (hasCustomPath(holder) && StringUtils.hasText(holder.task.customLocation)) {
					dataDir = holder.task.customLocation;
					subDir = "";
				} else {
					dataDir = resolveStorageDir();
				}
				// With fileSize of zero or less, hasEnoughSpace always passes and only an empty
				// directory fails here.
				if (StringUtils.isEmpty(dataDir) || !hasEnoughSpace(dataDir, fileSize)) {
					listener.onFailure(-1, new Exception("磁盘空间不足![" + dataDir + ",filesize:" + fileSize + "]"));
					return;
				}
				File dataFile = new File(dataDir + subDir);
				if (!dataFile.exists()) {
					if (!dataFile.mkdirs()) {
						listener.onFailure(2, new Exception("创建下载目录失败[" + dataFile.getAbsolutePath() + "]!"));
						return;
					}
				} else if (fileSize <= 0) {
					length = fetchContentLength(url, info, holder);
					// A positive expectedSize that disagrees with the probed length takes
					// precedence and is logged.
					if (holder.task.expectedSize > 0 && length > 0 && holder.task.expectedSize != length) {
						DownloadUtils.writeLog(holder.task, info, length, true, 4);
						length = holder.task.expectedSize;
					}
					if (length <= 0) {
						listener.onFailure(1, new Exception("未知的文件大小!"));
						return;
					}
					File file = new File(dataFile,
							hasCustomPath(holder) && StringUtils.hasText(holder.task.customName) ? holder.task.customName
									: DownloadUtils.toFileKey(url) + extension);
					// Without a saved log, a file counts as finished when its name matches and its
					// length equals the expected size exactly.
					if (file.exists() && file.length() == length) {
						Log.d(LOG_TAG, "虽然无下载历史日志,但在特定目录下直接找到了已下载的文件,不需要重新下载!" + url);
						info.location = file.getAbsolutePath();
						info.filesize = length;
						info.downloaded = length;
						DownloadUtils.writeLog(holder.task, info, info.filesize, false, 3);
						listener.onSuccess(info.filesize, info.location);
						return;
					}
				}
				// The temp name drops the custom name's last extension, so "game.apk" becomes
				// "game.tmp".
				if (hasCustomPath(holder) && StringUtils.hasText(holder.task.customName)) {
					String preName = StringUtils
							.substringBeforeLast(holder.task.customName, ".");
					info.location = dataFile.getAbsolutePath() + File.separator + preName + ".tmp";
				} else {
					info.location = dataFile.getAbsolutePath() + File.separator + DownloadUtils.toFileKey(url) + ".tmp";
				}
			}
			Log.d(LOG_TAG, "开始下载[downloaded:" + info.downloaded + "],临时文件:" + info.location + ",url:" + url);
			// The caller's size is used when positive, otherwise the probed length.
			doDownload(url, info, fileSize <= 0 ? length : fileSize, listener, extension,
					holder);
		} else {
			Log.d(LOG_TAG, "文件[" + info.location + "]已下载完成,不需要再重新下载!" + url + ",文件信息:" + info.location);
			// A finished file is moved to any requested custom name or location before success is
			// reported with log code 2.
			if (hasCustomPath(holder)) {
				relocateFile(holder, info);
			}
			DownloadUtils.writeLog(holder.task, info, info.filesize, false, 2);
			listener.onSuccess(info.filesize, info.location);
		}
	}

	abstract void doDownload(String url, DownloadInfo info, int fileSize, DownloadCallback listener, String extension,
			TaskHolder holder) throws IOException;

	/**
	 * Clears location, counts and parts and saves the cleared record; a failed save is ignored and
	 * the cleared info is still returned.
	 */
	DownloadInfo resetTask(DownloadInfo info) {
		Log.w(LOG_TAG, "重置下载日志!");
		info.reset();
		try {
			logStore.save(info);
		} catch (Exception e) {
		}
		return info;
	}

	DownloadStore getLogStore() {
		return logStore;
	}

	/**
	 * Renames the ".tmp" file to end with extension, so "/d/x.tmp" with ".apk" becomes "/d/x.apk". If
	 * the rename fails, the temp path is kept but the download is still marked complete.
	 */
	String resolveTempFile(TaskHolder holder, DownloadInfo info, String extension) {
		boolean suc = false;
		File newLoc;
		// A location already ending in the extension is treated as renamed, so a second call does
		// not move the file again.
		if (info.location.endsWith(extension)) {
			suc = true;
			newLoc = new File(info.location);
		} else {
			newLoc = new File(StringUtils.substringBeforeLast(info.location, ".tmp") + extension);
			suc = moveFile(info.location, newLoc);
		}
		if (suc) {
			info.location = newLoc.getAbsolutePath();
		}
		info.downloaded = info.filesize;
		saveTaskLog(info);
		return info.location;
	}

	boolean isSuccessCode(int code) {
		Log.d(LOG_TAG, "下载返回码:" + code);
		// 200 and 206 cover full and ranged responses; 301 and 302 are also accepted.
		return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL
				|| code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP;
	}

	/**
	 * A mode of null or at most one character means external storage for "1" or "2", else the
	 * app's internal files directory; a longer mode is a path that is created if missing and used
	 * without the subdirectory.
	 */
	String resolveStorageDir() {
		String dataDir = storageMode;
		if (dataDir == null || dataDir.length() <= 1) {
			boolean ok = false;
			if ("1".equals(storageMode) || "2".equals(storageMode)) {
				dataDir = externalStoragePath();
				if (!StringUtils.isEmpty(dataDir)) {
					ok = true;
				}
			}
			if (!ok) {
				// Storing "0" makes later calls go straight to internal storage.
				storageMode = "0";
				dataDir = context.getFilesDir().getAbsolutePath();
			}
		} else {
			// 去掉所有子目录
			File path = new File(storageMode);
			if (!path.exists() && !path.mkdirs()) {
				// A mode path that neither exists nor can be created throws instead of returning a
				// directory.
				throw new RuntimeException("无效的路径[" + storageMode + "]!");
			}
			subDir = "";
			dataDir = path.getAbsolutePath();
		}
		return dataDir;
	}

	synchronized void saveTaskLog(DownloadInfo info) {
		try {
			// With at most one part, part 0 mirrors the downloaded count so a single-part record
			// stays consistent; multi-part entries are left to the caller.
			if (info.getParts().size() <= 1) {
				info.getParts().put(0, info.downloaded);
			}
			Log.w(LOG_TAG, "保存下载[" + info.url + "]日志:" + info.toString());
			logStore.save(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when external storage is not mounted, which makes resolveStorageDir fall back
	 * to internal storage.
	 */
	String externalStoragePath() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	void closeQuietly(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
			}
		}
	}

}

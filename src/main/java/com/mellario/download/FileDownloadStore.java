/*
 * Keeps each DownloadInfo record as a ".d" file in the app's files directory, named by
 * DownloadUtils.toFileKey of the URL. On construction it deletes such files last modified a week
 * or more ago. load, save and delete are synchronized on the instance.
 */
package com.mellario.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.common.text.StringUtils;

class FileDownloadStore implements DownloadStore {

	private Context context = null;
	private final File filesDir;

	public FileDownloadStore(Context context) {
		this.context = context;
		this.filesDir = context.getFilesDir();
		cleanExpiredFiles();
	}

	private void cleanExpiredFiles() {
		try {
			File[] files = this.filesDir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file != null) {
						if (file.exists() && file.isFile()
								&& StringUtils.endsWith(file.getName(), ".d")) {
							if (!isFresh(file)) {
								try {
									file.delete();
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean isFresh(File file) {
		if (file == null || !file.exists()) {
			return false;
		}

		long deltaTime = Math.abs(System.currentTimeMillis()
				- file.lastModified());
		// The limit of 604,800,000 ms is seven days. Because the difference is absolute, a
		// modified time in the future is judged by its distance from now.
		if (deltaTime < (1000 * 60 * 60 * 24 * 7)) {
			return true;
		}

		return false;
	}

	private void ensureFile(File file) {
		if (file.exists())
			return;
		try {
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File fileFor(String key) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		return new File(this.filesDir, DownloadUtils.toFileKey(key) + ".d");
	}

	public synchronized DownloadInfo load(String url) {
		String key = DownloadUtils.toFileKey(url);
		// key is already converted, and converting it again inside fileFor gives the same name. So
		// load reads the same file that save and delete use.
		File file = fileFor(key);
		if (!file.exists()) {
			// A missing or unreadable record yields a fresh DownloadInfo for the key rather than
			// null.
			return new DownloadInfo(key);
		}
		try {
			return DownloadInfoFile.load(file);
		} catch (Exception e) {
			e.printStackTrace();
			return new DownloadInfo(key);
		}
	}

	public synchronized void save(DownloadInfo info) throws IOException {
		if (info.hasUrlAndLocation()) {
			File file = fileFor(info.url);
			ensureFile(file);
			DownloadInfoFile.save(file, info);
		}
	}

	public synchronized void delete(String url) {
		File file = fileFor(url);
		if (file != null) {
			try {
				if (file.exists()) {
					file.delete();
					Log.w("DownloadLog", "已删除下载日志!" + url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

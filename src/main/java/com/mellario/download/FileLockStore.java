/*
 * Keeps each lock as an empty marker file named by its code plus ".lock" in the app's files
 * directory, so locks outlast the process until they are removed or cleared. createLock,
 * removeLock and hasLock synchronize on the instance; clearLocks deletes every ".lock" file in
 * that directory.
 */
package com.mellario.download;

import android.content.Context;

import org.common.text.StringUtils;

import java.io.File;
import java.io.IOException;

class FileLockStore implements LockStore {

	private File lockDir = null;

	public FileLockStore(Context context) {
		lockDir = context.getFilesDir();
	}

	private String lockFileName(String lockCode) {
		return lockCode + ".lock";
	}

	@Override
	public void clearLocks() {
		File[] files = lockDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file != null && file.getAbsolutePath().endsWith(".lock")) {
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public synchronized void createLock(String lockCode) {
		if (!hasLock(lockCode)) {
			File lock = new File(lockDir, lockFileName(lockCode));
			try {
				lock.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void removeLock(String lockCode) {
		if (hasLock(lockCode)) {
			new File(lockDir, lockFileName(lockCode)).delete();
		}
	}

	@Override
	public synchronized boolean hasLock(String lockCode) {
		boolean result = false;
		// A null or empty code is never reported as locked.
		if (!StringUtils.isEmpty(lockCode)) {
			File lock = new File(lockDir, lockFileName(lockCode));
			if (lock != null && lock.exists()) {
				result = true;
			}
		}
		return result;
	}
}

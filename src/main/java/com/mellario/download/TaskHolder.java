package com.mellario.download;

/**
 * Carries the task into the downloader.
 */
public class TaskHolder {
	public DownloadTask<?> task;
}

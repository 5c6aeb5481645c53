package com.mellario.download;

import java.io.IOException;

interface Downloader {	
	/**
	 * storageMode receives the task's extension value.
	 */
	public void startDownload(String url, int protocolFileSize,
			DownloadCallback callback, String storageMode, TaskHolder request)
			throws IOException;

}

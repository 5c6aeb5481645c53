package com.mellario.download;

import java.io.IOException;

interface Downloader {	
	/**
	 * extension is the suffix the finished file gets, e.g. ".apk".
	 */
	public void startDownload(String url, int protocolFileSize,
			DownloadCallback callback, String extension, TaskHolder request)
			throws IOException;

}

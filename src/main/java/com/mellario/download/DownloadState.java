package com.mellario.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide download state: whether each URL is being downloaded.
 */
class DownloadState {
	private static final DownloadState instance = new DownloadState();

	final Map<String, Boolean> activeDownloads = new ConcurrentHashMap<String, Boolean>();

	static DownloadState getInstance() {
		return instance;
	}
}

package com.mellario.download;

/**
 * One download as the library sees it: where it comes from, where it goes and how far it got.
 * Several fields carry values other than their names say; see each.
 */
public class DownloadTask<T> {
	protected String url;
	public int fileSize;
	/**
	 * Suffix the finished file gets in place of ".tmp", e.g. ".apk".
	 */
	protected String extension;
	ByteSource settings;
	/**
	 * The recorded expected file size.
	 */
	int threadIndex;
	protected String customName;
	protected String customLocation;
	boolean singleThread;
	/**
	 * The file size last reported.
	 */
	int totalBytes;
	public int downloadedBytes;
	/**
	 * Bytes transferred in this session.
	 */
	int retryCount;
	/**
	 * Milliseconds since this session started.
	 */
	long startTime;
	public String savePath;
	/**
	 * The storage mode or directory that onFileName reported.
	 */
	String position;
	protected DownloadException exception;
	public T attachment;

	public String getUrl() {
		return url;
	}
}

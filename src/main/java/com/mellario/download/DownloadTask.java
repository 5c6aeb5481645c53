package com.mellario.download;

/**
 * One download as the library sees it: where it comes from, where it goes and how far it got.
 */
public class DownloadTask<T> {
	protected String url;
	public int fileSize;
	/**
	 * Suffix the finished file gets in place of ".tmp", e.g. ".apk".
	 */
	protected String extension;
	ByteSource byteSource;
	/**
	 * The recorded expected file size.
	 */
	int expectedSize;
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
	int sessionBytes;
	/**
	 * Milliseconds since this session started.
	 */
	long elapsedTime;
	public String savePath;
	/**
	 * The storage mode or directory that onFileName reported.
	 */
	String storageMode;
	protected DownloadException exception;
	public T attachment;

	public String getUrl() {
		return url;
	}
}

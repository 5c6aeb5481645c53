package com.mellario.barrage.entity;

/**
 * Holds one download's file, size and progress; title and status come from BaseTask.
 */
public class DownloadTask extends BaseTask {
	private long size;
	private String path;
	private String name;
	private String url;
	private long downloadedBytes;
	private String iconPath = null;
	/**下载进度*/
	private int progress;

	public long getSize() {
		return size;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return progress;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getSizeText(){
		// Converts bytes to megabytes with two decimals, e.g. 1572864 gives 1.50M. String.format
		// uses the default locale, so the decimal mark may be a comma.
		double sizem = (double)size / 1024f / 1024f;
		return String.format("%.2f", sizem) + "M";
	}
}

/*
 * Describes one downloadable package: its URL, local file path, size in bytes, progress, version
 * code and name, and icon path. The inherited title doubles as the app name. getSizeText turns the
 * byte count into a megabyte string.
 */
package com.mellario.barrage.entity;

public class DownloadTask extends BaseTask {
	private long size;
	private String versionName;
	private String filePath;
	private String url;
	private long versionCode;
	private String iconPath = null;
	/**下载进度*/
	private int progress;
	private String packageName;
	private int type;

	public long getSize() {
		return size;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getProgress() {
		return progress;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * The version code names the APK file and is compared with the next update's.
	 */
	public void setVersionCode(Long versionCode) {
		// The Long is unboxed into the primitive field, so passing null throws
		// NullPointerException.
		this.versionCode = versionCode;
	}

	/**
	 * The update dialog shows the version name and it names the APK file.
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setAppName(String appName) {
		// The app name is stored as the inherited title, so getTitle returns it.
		setTitle(appName);
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSizeText(){
		// Divides bytes by 1024 twice. For a size of 5,242,880 this gives 5.00, which is returned
		// as "5.00M".
		double sizem = (double)size / 1024f / 1024f;
		return String.format("%.2f", sizem) + "M";
	}
}

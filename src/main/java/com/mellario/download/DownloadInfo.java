/*
 * Holds the saved progress of one URL: local path, bytes downloaded, total size, and per-part
 * progress keyed by part index. reset clears everything except the url so that a stale download
 * starts over. getParts recreates a missing map lazily and never returns null.
 */
package com.mellario.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class DownloadInfo {

	String url = null; // 内部URL下载地址
	String location = null; // 本地地址
	int downloaded = 0; // 已下载字节数
	int filesize = 0; // 文件大小

	/**
	 * 分段下载数据信息
	 */
	private ConcurrentMap<Integer, Integer> parts = new ConcurrentHashMap<Integer, Integer>();

	public DownloadInfo() {
	}

	public DownloadInfo(String url) {
		this.url = url;
	}

	public void reset(){
		this.location = null;
		this.downloaded = 0;
		this.filesize = 0;
		this.parts = new ConcurrentHashMap<Integer, Integer>();
	}

	/**
	 * Entries are copied into this object's own concurrent map instead of keeping the caller's
	 * map.
	 */
	void setParts(Map<Integer, Integer> parts) {
		if (this.parts == null) {
			this.parts = new ConcurrentHashMap<Integer, Integer>();
		}
		this.parts.clear();
		this.parts.putAll(parts);
	}

	boolean hasUrlAndLocation() {
		return this.url != null && this.location != null;
	}

	Map<Integer, Integer> getParts() {
		if (this.parts == null) {
			this.parts = new ConcurrentHashMap<Integer, Integer>();
		}
		return this.parts;
	}

	@Override
	public String toString() {
		return "url=" + this.url + ",location=" + this.location + ",filesize=" + this.filesize + ",downloaded="
				+ this.downloaded + ",parts=" + parts;
	}

}

package com.mellario.download.core;

import com.mellario.download.DownloadException;
import com.mellario.download.DownloadTask;

import java.io.File;
import java.util.UUID;

/**
 * The library task the app hands to the download manager. Once named, savePath is
 * customLocation/customName, and the name's suffix becomes the extension the finished file gets.
 * Equality is identity, as the app keys maps by it.
 */
public class DownloadEntity extends DownloadTask<Object> {
	private final String uuid = UUID.randomUUID().toString();

	public DownloadEntity(String url) {
		this.url = url;
	}

	public void setCustomLocation(String customLocation) {
		this.customLocation = customLocation;
		updateSavePath();
	}

	public void setCustomName(String customName) {
		this.customName = customName;
		int dot = customName.lastIndexOf('.');
		this.extension = dot < 0 ? "" : customName.substring(dot);
		updateSavePath();
	}

	private void updateSavePath() {
		if (customLocation != null && customName != null) {
			savePath = new File(customLocation, customName).getPath();
		}
	}

	public String getUuid() {
		return uuid;
	}

	public DownloadException getException() {
		return exception;
	}
}

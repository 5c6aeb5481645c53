package com.mellario.download;

/**
 * A download failure with its code: -1 no space, 0 other, 1 unknown size, 2 directory or temp
 * file, 3 interrupted, 4 network, 5 bad HTTP code, 6 write or post-check. Not an IOException,
 * because the completion handler turns every IOException into code 4.
 */
public class DownloadException extends Exception {
	final int errorCode;

	public DownloadException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

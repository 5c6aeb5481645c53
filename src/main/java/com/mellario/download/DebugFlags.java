package com.mellario.download;

/**
 * Switches on the download log written to the SD card (DownloadUtils.writeLogEntry).
 */
public class DebugFlags {
	public static boolean enabled = false;
}

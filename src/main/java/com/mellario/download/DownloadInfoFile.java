/*
 * Stores one download record with java.util.Properties, and load reads back exactly the keys save
 * writes. The parts map is written as one "part.N" key per entry, with N the map key and the value
 * its number.
 */
package com.mellario.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and writes one download record as a properties file: url, location, downloaded, filesize
 * and one "part.N" entry per part.
 */
final class DownloadInfoFile {
	private static final String PART = "part.";

	static DownloadInfo load(File file) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			// The stream is closed even when parsing fails.
			in.close();
		}
		DownloadInfo info = new DownloadInfo(props.getProperty("url"));
		info.location = props.getProperty("location");
		// A missing count reads as 0, but a present non-numeric value throws
		// NumberFormatException.
		info.downloaded = Integer.parseInt(props.getProperty("downloaded", "0"));
		info.filesize = Integer.parseInt(props.getProperty("filesize", "0"));
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith(PART)) {
				// The key after the prefix is the part number, e.g. "part.3" becomes map key 3.
				info.getParts().put(Integer.valueOf(name.substring(PART.length())),
						Integer.valueOf(props.getProperty(name)));
			}
		}
		return info;
	}

	static void save(File file, DownloadInfo info) throws IOException {
		Properties props = new Properties();
		// Properties rejects null values with NullPointerException, so url and location must be
		// set before saving.
		props.setProperty("url", info.url);
		props.setProperty("location", info.location);
		props.setProperty("downloaded", String.valueOf(info.downloaded));
		props.setProperty("filesize", String.valueOf(info.filesize));
		for (Map.Entry<Integer, Integer> part : info.getParts().entrySet()) {
			props.setProperty(PART + part.getKey(), String.valueOf(part.getValue()));
		}
		// Opening truncates any existing record, so a failed store leaves it incomplete.
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}
}

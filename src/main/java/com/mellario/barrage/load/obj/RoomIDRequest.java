/*
 * Request that sends a package and app name to the mucroom endpoint; its cache file name joins the
 * flattened URL with both values, so each pair gets its own name, kept for three days.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class RoomIDRequest extends AbsReqData {
	/**
	 * 259200000 ms = 3 × 24 × 60 × 60 × 1000.
	 */
	private static final long KEEP_TIME = 259200000; // 3天
	@FieldAnnotation(tag = 51010023)
	private String pkg;
	@FieldAnnotation(tag = 51010024)
	private String appName;

	public String getAppName() {
		return appName;
	}

	@Override
	public String getCacheFileName() {
		StringBuilder sb = new StringBuilder();
		// Example: pkg "a.b" and appName "X" give "_barrage_mucrooma.bX"; a null value appends
		// "null".
		sb.append(this.getProtocolUrl().replace("/", "_").replace(":", ""))
				.append(pkg).append(appName);
		return sb.toString();
	}

	@Override
	public long getCacheKeepTime() {
		return KEEP_TIME;
	}

	public String getPkg() {
		return pkg;
	}

	@Override
	public String getProtocolUrl() {
		return "/barrage/mucroom";
	}

	@Override
	public Class<?> getResponseClazz() {
		return RoomIDResponse.class;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
}

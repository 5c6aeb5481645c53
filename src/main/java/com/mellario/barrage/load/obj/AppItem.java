/*
 * Carries one installed app's package name and label in codec-tagged fields; it has only setters,
 * so it is filled to be sent.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * One installed app of CheckGameRequset's list.
 */
public class AppItem {
	@FieldAnnotation(tag = 51010025)
	private String pkgName;
	@FieldAnnotation(tag = 51010026)
	private String appName;

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}

/*
 * Holds one game's package name and label in codec-tagged fields; it has no setters, so callers
 * only read them.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * One game of CheckGameResponse's list.
 */
public class GameItem {
	@FieldAnnotation(tag = 51012031)
	private String pkgName;
	@FieldAnnotation(tag = 51012032)
	private String appName;

	public String getPkgName() {
		return pkgName;
	}

	public String getAppName() {
		return appName;
	}
}

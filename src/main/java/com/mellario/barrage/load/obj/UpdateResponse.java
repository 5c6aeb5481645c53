/*
 * Holds the reply to the update check: the app's name and package, the new version's code and
 * name, a title and description, file size, download URL, an apk type and update type, and a
 * nested Result with an error code and message. Each field is bound to its tag through
 * FieldAnnotation; the nested Result sits under tag 20001 and carries its own inner tags 10100 and
 * 10101.
 */
package com.mellario.barrage.load.obj;

import com.mellario.protocol.codec.tlv.ResponseBase;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * Extends ResponseBase rather than BaseResponse like the other replies; appname and packageName reuse
 * the request's tags 10004 and 10005.
 */
public class UpdateResponse extends ResponseBase {

	/** 应用名称 */
	@FieldAnnotation(tag = 10004)
	private String appname;
	/** 包名 */
	@FieldAnnotation(tag = 10005)
	private String packageName;
	/** 版本编号 */
	@FieldAnnotation(tag = 10027)
	private Long versionCode;
	/** 版本名称 */
	@FieldAnnotation(tag = 10028)
	private String versionName;
	/** 更新描述 */
	@FieldAnnotation(tag = 10016)
	private String context;
	/** 更新的文件大小 */
	@FieldAnnotation(tag = 10026)
	private Long size;
	/** 标题 */
	@FieldAnnotation(tag = 10015)
	private String title;
	@FieldAnnotation(tag = 10017)
	private String apkType;

	/** 更新下载路径 */
	@FieldAnnotation(tag = 10014)
	private String url;

	/**
	 * A primitive int that defaults to 0, whereas versionCode and size are Long and default to
	 * null.
	 */
	@FieldAnnotation(tag = 10013)
	private int updateType;

	/**
	 * Tag 20001 lies outside the 100xx range used by the other fields of this reply.
	 */
	@FieldAnnotation(tag = 20001)
	private Result result;

	public String getApkType() {
		return apkType;
	}

	public String getAppname() {
		return appname;
	}

	public String getContext() {
		return context;
	}

	/**
	 * Returns null when no result has been set.
	 */
	public Result getResult() {
		return result;
	}

	public String getPackageName() {
		return packageName;
	}

	public Long getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public int getUpdateType() {
		return updateType;
	}

	public String getUrl() {
		return url;
	}

	public Long getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setApkType(String apkType) {
		this.apkType = apkType;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(Long versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}

/*
 * Update-check request that fills tagged device and app details and sends them to a full absolute
 * URL instead of a path like the barrage requests. getUri ignores the host and port it is given
 * and returns that URL as it stands. The cache file name combines the flattened URL with
 * packageName and appVersion, so a different package or version gets a different name, and the
 * keep time is eight hours.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class UpdateRequest extends AbsReqData {
	/** app的包名 */
	@FieldAnnotation(tag = 10005)
	private String packageName;
	/** 屏幕宽度 */
	@FieldAnnotation(tag = 10001)
	private int screenWidth;
	/** 屏幕高度 */
	@FieldAnnotation(tag = 10002)
	private int screenHeigh;
	/** Android系统版本 */
	@FieldAnnotation(tag = 10003)
	private int systemVersion;
	/** app显示的应用名称 */
	@FieldAnnotation(tag = 10004)
	private String appName;
	/** 发布的渠道号 */
	@FieldAnnotation(tag = 10007)
	private String channelNo;
	/** app版本 */
	@FieldAnnotation(tag = 10006)
	private Long appVersion;
	/** imei */
	@FieldAnnotation(tag = 10008)
	private String imei;
	/** imsi */
	@FieldAnnotation(tag = 10009)
	private String imsi;
	/** rom大小 */
	@FieldAnnotation(tag = 10010)
	private int rom;
	/** ram大小 */
	@FieldAnnotation(tag = 10011)
	private int ram;
	/** 网络类型 */
	@FieldAnnotation(tag = 10012)
	private int netType;

	public String getAppName() {
		return appName;
	}

	public Long getAppVersion() {
		return appVersion;
	}

	@Override
	public String getCacheFileName() {
		StringBuilder sb = new StringBuilder();
		// Slashes become underscores and colons are dropped, so the whole URL flattens into one
		// name followed by packageName and appVersion; a null appVersion appends "null".
		sb.append(this.getProtocolUrl().replace("/", "_").replace(":", ""))
				.append(packageName).append(getAppVersion());
		// Example: packageName "com.x" and appVersion 12 give
		// "http__releases.example8888_mopoApp_updatecom.x12".
		return sb.toString();
	}

	@Override
	public long getCacheKeepTime() {
		// 8 × 60 × 60 × 1000 = 28800000 ms, eight hours; the int product stays far below the int
		// limit before it widens to long.
		return 8 * 60 * 60 * 1000;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public int getNetType() {
		return netType;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getProtocolUrl() {
		// An absolute URL with scheme, host and port, unlike the path-only URLs of the other
		// requests.
		return "http://releases.example:8888/mopoApp/update";
	}

	public int getRam() {
		return ram;
	}

	@Override
	public Class<?> getResponseClazz() {
		return UpdateResponse.class;
	}

	public int getRom() {
		return rom;
	}

	public int getScreenHeigh() {
		return screenHeigh;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getSystemVersion() {
		return systemVersion;
	}

	@Override
	public String getUri(String realHost, int port) {
		// realHost and port are not used, because the protocol URL already names its own host and
		// port.
		return this.getProtocolUrl();
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(Long appVersion) {
		this.appVersion = appVersion;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRam(int ram) {
		this.ram = ram;
	}

	public void setRom(int rom) {
		this.rom = rom;
	}

	public void setScreenHeigh(int screenHeigh) {
		this.screenHeigh = screenHeigh;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setSystemVersion(int systemVersion) {
		this.systemVersion = systemVersion;
	}

}

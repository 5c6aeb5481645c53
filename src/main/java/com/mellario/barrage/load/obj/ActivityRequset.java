/*
 * Asks for the activity list, sending width, hight and dip under tags 54 to 56, and names
 * ActivityResponse as the reply type.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class ActivityRequset extends AbsReqData{
	
	@FieldAnnotation(tag = 54)
	private short width;
	
	@FieldAnnotation(tag = 55)
	private short hight;
	
	@FieldAnnotation(tag = 56)
	private byte dip;

	@Override
	public String getProtocolUrl() {
		return "/barrage/activity";
	}

	@Override
	public Class<?> getResponseClazz() {
		return ActivityResponse.class;
	}

	@Override
	public long getCacheKeepTime() {
		// 8 * 60 * 60 * 1000 gives 28,800,000 ms, and because it is above zero, AbsReqData both
		// writes and reads the cache file.
		return 8 * 60 * 60 * 1000;//缓存8小时
	}
	@Override
	public String getCacheFileName() {
		// For "/barrage/activity" this gives "_barrage_activity".
		return getProtocolUrl().replace("/", "_").replace(":", "");
	}

	public short getWidth() {
		return width;
	}

	public short getHight() {
		return hight;
	}

	public byte getDip() {
		return dip;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setHight(short hight) {
		this.hight = hight;
	}

	public void setDip(byte dip) {
		this.dip = dip;
	}

}

/*
 * Holds one activity entry as received, with each field bound to a protocol tag by
 * FieldAnnotation; ActivityResponse keeps a list of these.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class ActivityItemResponse {
	/**
	 * Matches the type value 0, which the type field's note marks as an icon activity.
	 */
	public static final int TAG_ICON_ACTIVITY = 0;
	
	/**
	 * Tags run from 51012023 to 51012028 in field order and continue in ActivityResponse at
	 * 51012029.
	 */
	@FieldAnnotation(tag = 51012023)
	private String title;//活动的标题
	@FieldAnnotation(tag = 51012024)
	private String information;//活动的详细描述
	@FieldAnnotation(tag = 51012025)
	private int type;//活动类型 ，0：图标
	@FieldAnnotation(tag = 51012026)
	private String iconUrl;//icon 图标
	@FieldAnnotation(tag = 51012027)
	private String imgUrl;//宽图
	@FieldAnnotation(tag = 51012028)
	private String activityUrl;//活动跳转地址
	
	public String getActivityUrl() {
		return activityUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getInformation() {
		return information;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setInformation(String information) {
		this.information = information;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}

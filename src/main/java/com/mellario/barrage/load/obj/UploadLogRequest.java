/*
 * Carries a user ID, channel ID, client type and a raw log byte array to an absolute collector URL
 * rather than a barrage path; it gives no cache file name and a keep time of zero.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * The log upload request; it extends AbsReqData and expects an UploadLogResponse.
 */
public class UploadLogRequest extends AbsReqData {

	/**
	 * These tags (100, 80, 83, 2033) are small numbers, outside the 51010xxx range of the barrage
	 * requests.
	 */
	@FieldAnnotation(tag = 100)
	private String userid;
	/** 客户端类型 */
	@FieldAnnotation(tag = 80)
	private int client_type = 3007;
	/** 渠道id */
	@FieldAnnotation(tag = 83)
	private String ChannelId;
	/** 日志数据 */
	@FieldAnnotation(tag = 2033)
	private byte[] log_data;

	@Override
	public String getCacheFileName() {
		return null;
	}

	@Override
	public long getCacheKeepTime() {
		return 0;
	}

	public String getChannelId() {
		return ChannelId;
	}

	public int getClient_type() {
		return client_type;
	}

	public byte[] getLog_data() {
		return log_data;
	}

	@Override
	public String getProtocolUrl() {
		return "http://collector.example:8888/appLog/clientLog";
	}

	@Override
	public Class<?> getResponseClazz() {
		return UploadLogResponse.class;
	}

	public String getUserid() {
		return userid;
	}

	public void setChannelId(String channelId) {
		// The field is spelled ChannelId with a capital C, so it differs from the parameter and
		// needs no this.
		ChannelId = channelId;
	}

	public void setClient_type(int client_type) {
		this.client_type = client_type;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show up in this request.
	 */
	public void setLog_data(byte[] log_data) {
		this.log_data = log_data;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}

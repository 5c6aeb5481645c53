/*
 * Request that sends feedback text, a contact and fkUsername as tagged strings to the feedback
 * endpoint, with FeedbackResponse as its response class and a keep time of zero.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class FeedbackRequest extends BaseRequest {
	/** 反馈内容 */
	@FieldAnnotation(tag = 51010020)
	private String feedContent;

	/** 联系方式 */
	@FieldAnnotation(tag = 51010021)
	private String contact;

	/**
	 * Tag 51010022 follows on from the content and contact tags 51010020 and 51010021.
	 */
	@FieldAnnotation(tag = 51010022)
	private String fkUsername;

	@Override
	public String getCacheFileName() {
		// Returns null instead of a file name, unlike RoomIDRequest and UpdateRequest, which build
		// one from the URL.
		return null;
	}

	@Override
	public long getCacheKeepTime() {
		return 0;
	}

	public String getContact() {
		return contact;
	}

	public String getFeedContent() {
		return feedContent;
	}

	public String getFkUsername() {
		return fkUsername;
	}

	@Override
	public String getProtocolUrl() {
		return "/barrage/feedback";
	}

	@Override
	public Class<?> getResponseClazz() {
		return FeedbackResponse.class;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

	public void setFkUsername(String fkUsername) {
		this.fkUsername = fkUsername;
	}
}

package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import java.util.ArrayList;

/**
 * Decoded reply for ActivityRequset, holding a count and a list of ActivityItemResponse, plus
 * errorReason from BaseResponse.
 */
public class ActivityResponse extends BaseResponse {
	
	/**
	 * Stored as received; nothing here ties it to the list's size.
	 */
	@FieldAnnotation(tag = 51012029)
	private int activitySize;
	@FieldAnnotation(tag = 51012030)
	private ArrayList<ActivityItemResponse> activitys;

	public int getActivitySize() {
		return activitySize;
	}

	public ArrayList<ActivityItemResponse> getActivitys() {
		return activitys;
	}

	public void setActivitySize(int activitySize) {
		this.activitySize = activitySize;
	}

	public void setActivitys(ArrayList<ActivityItemResponse> activitys) {
		this.activitys = activitys;
	}

		
}

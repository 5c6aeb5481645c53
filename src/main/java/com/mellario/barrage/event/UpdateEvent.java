package com.mellario.barrage.event;

import com.mellario.barrage.load.obj.UpdateRequest;
import com.mellario.barrage.load.obj.UpdateResponse;

public class UpdateEvent {
	public boolean success = false;
	public int code;
	public String message;
	public UpdateResponse response;
	public UpdateRequest request;

	/**
	 * response and request are not set here and stay null until assigned.
	 */
	public UpdateEvent(boolean success, int code, String message) {
		this.success = success;
		this.code = code;
		this.message = message;
	}
}

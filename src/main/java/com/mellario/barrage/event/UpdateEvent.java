/*
 * Carries an update result: the success flag, update type and access path come from the
 * constructor, while the request and response objects are assigned separately.
 */
package com.mellario.barrage.event;

import com.mellario.barrage.load.obj.UpdateRequest;
import com.mellario.barrage.load.obj.UpdateResponse;

public class UpdateEvent {
	public boolean success = false;
	public int updateType;
	public String accessPath;
	public UpdateResponse response;
	public UpdateRequest request;

	public UpdateEvent(boolean success, int updateType, String accessPath) {
		this.success = success;
		this.updateType = updateType;
		this.accessPath = accessPath;
	}
}

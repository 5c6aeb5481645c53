/*
 * Carries either an activity response or a message string; each constructor sets one field and
 * leaves the other null.
 */
package com.mellario.barrage.event;

import com.mellario.barrage.load.obj.ActivityResponse;

public class ActivityEvent {
	public ActivityResponse response;
	public String message;

	public ActivityEvent() {
	}

	public ActivityEvent(ActivityResponse response) {
		this.response = response;
	}

	public ActivityEvent(String message) {
		this.message = message;
	}
}

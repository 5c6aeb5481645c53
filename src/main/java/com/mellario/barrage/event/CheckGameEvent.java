/*
 * Carries either a game-check response or a message string; each constructor sets one field and
 * leaves the other null.
 */
package com.mellario.barrage.event;

import com.mellario.barrage.load.obj.CheckGameResponse;

public class CheckGameEvent {
	public CheckGameResponse response;
	public String message;

	public CheckGameEvent() {
	}

	public CheckGameEvent(CheckGameResponse response) {
		this.response = response;
	}

	public CheckGameEvent(String message) {
		this.message = message;
	}
}

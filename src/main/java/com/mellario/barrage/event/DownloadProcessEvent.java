/*
 * Wraps an Android Message object so it can be passed as an event.
 */
package com.mellario.barrage.event;

import android.os.Message;

public class DownloadProcessEvent {
	public Message message;

	public DownloadProcessEvent(Message msg) {
		message = msg;
	}
}

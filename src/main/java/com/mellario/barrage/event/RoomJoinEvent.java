package com.mellario.barrage.event;

/**
 * Result of joining a chat room. message is set only on some failures, with a text to show.
 */
public class RoomJoinEvent {
	public boolean success;
	public String roomId;
	public String path;
	public String message;

	public RoomJoinEvent(boolean success, String roomId, String path) {
		this.success = success;
		this.roomId = roomId;
		this.path = path;
	}

	public RoomJoinEvent(boolean success, String roomId, String path, String message) {
		this(success, roomId, path);
		this.message = message;
	}
}

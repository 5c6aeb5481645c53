/*
 * Receives room id results: a parsed server answer, echoing the package and request type, or an
 * error message.
 */
package com.mellario.barrage.config;

public interface RoomIdCallback {
	void onRoomIdError(String error);

	void onRoomIdResult(int respCode, String errorReason, String roomID, String commonRoomID, String packageName, int requestType);
}

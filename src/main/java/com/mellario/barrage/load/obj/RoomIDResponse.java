/*
 * Reply to the mucroom request carrying a room ID and a common room ID, plus string codes for when
 * the request's appName, the game room ID or the common room ID is empty, when the target is an
 * app, or when there is no game room.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

public class RoomIDResponse extends BaseResponse {
	/** 请求参数中的appName为空 */
	public static final String CODE_REQUST_APPNAME_IS_NULL = "10001";
	/** gameRoomID为空 */
	public static final String CODE_GAME_ROOMID_IS_NULL = "10002";
	/** 公用roomID为空 */
	public static final String CODE_COMMON_ROOMID_IS_NULL = "10003";
	/** 是应用 */
	public static final String CODE_IS_APP = "10004";
	/** 没有游戏房间 */
	public static final String CODE_HAS_NO_GAMEROM = "10005";

	/**
	 * The tags are not in field order: commonRoomID uses 51012022 and roomID uses 51012020.
	 */
	@FieldAnnotation(tag = 51012022)
	private String commonRoomID;
	@FieldAnnotation(tag = 51012020)
	private String roomID;

	public String getCommonRoomID() {
		return commonRoomID;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setCommonRoomID(String commonRoomID) {
		this.commonRoomID = commonRoomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}
}

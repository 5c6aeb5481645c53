/*
 * Carries a nickname result made of a code, a success flag and the name; the empty constructor
 * leaves all three at defaults.
 */
package com.mellario.barrage.event;

public class NickNameEvent {
	public int code;
	public boolean success;
	public String nickName;

	public NickNameEvent() {
	}

	public NickNameEvent(int code, boolean success, String name) {
		this.code = code;
		this.success = success;
		this.nickName = name;
	}
}

package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * The answer to NickRandomRequest: a random nick.
 */
public class NickRandomResponse extends BaseResponse {
	@FieldAnnotation(tag = 51012021)
	private String nick;

	public String getNick() {
		return nick;
	}
}

package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * A plain tagged pair that UpdateResponse embeds as its result field.
 */
public class Result {
	@FieldAnnotation(tag = 10100)
	public int errorCode;

	@FieldAnnotation(tag = 10101)
	public String errorMessage;
}

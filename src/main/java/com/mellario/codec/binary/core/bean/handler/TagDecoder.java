package com.mellario.codec.binary.core.bean.handler;

/**
 * Decodes the value part of one tag-length-value section.
 */
public interface TagDecoder {

	/**
	 * value holds exactly the section's length bytes; context names the type to decode into and
	 * the field it goes to.
	 */
	public abstract Object decodeValue(int length, byte[] value, TypeHandlerContext context);
}

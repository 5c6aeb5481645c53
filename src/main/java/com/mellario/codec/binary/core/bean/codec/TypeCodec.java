package com.mellario.codec.binary.core.bean.codec;

/**
 * Encodes one value as the value part of a tag-length-value section; the caller writes the tag
 * and the length.
 */
public interface TypeCodec {

	public abstract byte[] encodeValue(Object value, TypeCodecContext context);
}

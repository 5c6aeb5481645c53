/*
 * Passes the byte array through unchanged as the section's value, so the encoded length is the
 * array's length.
 */
package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * The raw bytes, mirror of ByteArrayHandler.
 */
public class ByteArrayCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return (byte[]) value;
	}
}

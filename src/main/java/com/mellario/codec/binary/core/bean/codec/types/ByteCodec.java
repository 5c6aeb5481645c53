/*
 * Encodes a Byte as a one-element array; a null value would fail on unboxing, so callers skip
 * nulls.
 */
package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * One byte, mirror of ByteHandler.
 */
public class ByteCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return new byte[] { (Byte) value };
	}
}

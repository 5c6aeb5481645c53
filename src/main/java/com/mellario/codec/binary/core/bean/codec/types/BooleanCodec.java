package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * A boolean in one byte, 1 for true and 0 for false; mirror of BooleanHandler.
 */
public class BooleanCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return new byte[] { (byte) ((Boolean) value ? 1 : 0) };
	}
}

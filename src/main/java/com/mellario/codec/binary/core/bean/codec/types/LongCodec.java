package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * A long in eight bytes, mirror of LongHandler.
 */
public class LongCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return context.getNumberCodec().writeLong((Long) value, 8);
	}
}

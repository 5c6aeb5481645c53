package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * An int in four bytes, mirror of IntHandler.
 */
public class IntCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return context.getNumberCodec().writeInt((Integer) value, 4);
	}
}

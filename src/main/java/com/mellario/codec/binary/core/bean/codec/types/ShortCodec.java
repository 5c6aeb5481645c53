package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

/**
 * A short in two bytes, mirror of ShortHandler.
 */
public class ShortCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return context.getNumberCodec().writeShort((Short) value, 2);
	}
}

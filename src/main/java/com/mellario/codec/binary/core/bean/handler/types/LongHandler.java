package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * A long, eight bytes on the wire, mirror of LongCodec.
 */
public class LongHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return Long.valueOf(context.getNumberCodec().readLong(value, length));
	}
}

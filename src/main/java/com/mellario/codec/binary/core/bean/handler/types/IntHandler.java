package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * An int, four bytes on the wire, mirror of IntCodec.
 */
public class IntHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return Integer.valueOf(context.getNumberCodec().readInt(value, length));
	}
}

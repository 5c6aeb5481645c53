package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * A short, two bytes on the wire, mirror of ShortCodec.
 */
public class ShortHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return Short.valueOf(context.getNumberCodec().readShort(value, length));
	}
}

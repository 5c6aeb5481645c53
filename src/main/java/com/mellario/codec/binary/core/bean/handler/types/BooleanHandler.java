package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * A boolean, one byte on the wire; any value but 0 is true. Mirror of BooleanCodec.
 */
public class BooleanHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return Boolean.valueOf(context.getNumberCodec().readInt(value, length) != 0);
	}
}

package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

import java.util.Date;

/**
 * A date from its milliseconds since 1970 (eight bytes), mirror of DateCodec.
 */
public class DateHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return new Date(context.getNumberCodec().readLong(value, length));
	}
}

package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

import java.util.Date;

/**
 * A date as its milliseconds since 1970 in eight bytes, mirror of DateHandler.
 */
public class DateCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return context.getNumberCodec().writeLong(((Date) value).getTime(), 8);
	}
}

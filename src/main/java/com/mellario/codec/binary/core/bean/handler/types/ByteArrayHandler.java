/*
 * Returns the section's value bytes as the decoded array and ignores length, which matches the
 * array's size.
 */
package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * The raw value bytes, mirror of ByteArrayCodec.
 */
public class ByteArrayHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return value;
	}
}

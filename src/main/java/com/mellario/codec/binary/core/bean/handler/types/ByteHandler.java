/*
 * Reads the section as an int through the number codec and keeps only its low eight bits, so 300
 * becomes 44.
 */
package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

/**
 * One byte, mirror of ByteCodec.
 */
public class ByteHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return Byte.valueOf((byte) context.getNumberCodec().readInt(value, length));
	}
}

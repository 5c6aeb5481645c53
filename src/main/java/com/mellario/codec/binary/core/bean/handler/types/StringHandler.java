package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;

import java.nio.charset.Charset;

/**
 * A string in the number codec's UTF-16 (UTF-16BE for big-endian), mirror of StringCodec.
 */
public class StringHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		return new String(value, Charset.forName(context.getNumberCodec().mapCharset("UTF-16")));
	}
}

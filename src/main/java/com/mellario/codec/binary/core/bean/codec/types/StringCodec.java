package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;

import java.nio.charset.Charset;

/**
 * A string in the number codec's UTF-16 (UTF-16BE for big-endian), mirror of StringHandler.
 */
public class StringCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		return ((String) value).getBytes(Charset.forName(context.getNumberCodec().mapCharset("UTF-16")));
	}
}

package com.mellario.codec.binary.core.bean.codec.types;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;
import com.mellario.codec.binary.util.ByteArrays;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A map as sections of its own: tag 1 a key, then tag 2 its value, each by the codec of its class.
 * Entries with a null key or value are left out, as null fields are. Mirror of MapHandler.
 */
public class MapCodec implements TypeCodec {
	@Override
	public byte[] encodeValue(Object value, TypeCodecContext context) {
		List<byte[]> sections = new ArrayList<byte[]>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			ObjectCodec.addSection(sections, 1, encode(entry.getKey(), context), context.getNumberCodec());
			ObjectCodec.addSection(sections, 2, encode(entry.getValue(), context), context.getNumberCodec());
		}
		return ByteArrays.concatenate(sections);
	}

	private static byte[] encode(Object v, TypeCodecContext context) {
		return context.getEncoderRegistry().findCodec(v.getClass())
				.encodeValue(v, context.newTlvEncodeContext(v.getClass(), null));
	}
}

/*
 * Decodes a map-typed field from a run of nested sections, each an eight-byte header (a four-byte
 * tag, then a four-byte length) followed by that many value bytes. decodeValue walks the sections
 * in order and picks each one's class from entryTypes. It passes the section's bytes to the
 * decoder the registry finds for that class, with a fresh context. A key section is held until the
 * next value section pairs with it in the map.
 */
package com.mellario.codec.binary.core.bean.handler.types;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;
import com.mellario.codec.binary.util.NumberCodec;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * A map as sections of its own: tag 1 a key, tag 2 the value of the key before it. Key and value
 * types come from the field's Map&lt;K, V&gt;, String when it names none. Mirror of MapCodec.
 */
public class MapHandler implements TagDecoder {
	@Override
	public Object decodeValue(int length, byte[] value, TypeHandlerContext context) {
		Class<?>[] types = entryTypes(context.getField());
		NumberCodec codec = context.getNumberCodec();
		Map<Object, Object> map = new HashMap<Object, Object>();
		Object key = null;
		int start = 0;
		// Fewer than eight bytes left cannot hold a header, so trailing bytes shorter than a
		// header are ignored.
		while (start + 8 <= value.length) {
			int tag = codec.readInt(ArrayUtils.subarray(value, start, start + 4), 4);
			int len = codec.readInt(ArrayUtils.subarray(value, start + 4, start + 8), 4);
			start += 8;
			// A negative length or one past the buffer ends decoding with the entries read so far;
			// e.g. with 20 bytes, after the first header start is 8, so a length of 16 (more than
			// 12 left) stops the loop.
			if (len < 0 || len > value.length - start) {
				break;
			}
			// Any tag other than 1 is decoded as a value.
			Class<?> type = tag == 1 ? types[0] : types[1];
			Object v = context.getDecoderRegistry().findDecoder(type)
					.decodeValue(len, ArrayUtils.subarray(value, start, start + len), context.newTlvDecodeContext(type, null));
			start += len;
			if (tag == 1) {
				key = v;
			} else {
				// The value goes under the latest key read, which stays null until a tag 1 section
				// has been seen.
				map.put(key, v);
			}
		}
		return map;
	}

	/**
	 * Each slot stays String unless the field's declared type is parameterized and that argument
	 * is a plain class; e.g. Map<Integer, List<String>> gives {Integer, String}, since
	 * List<String> is not a Class.
	 */
	private static Class<?>[] entryTypes(Field field) {
		Class<?>[] types = { String.class, String.class };
		Type type = field != null ? field.getGenericType() : null;
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			for (int i = 0; i < 2 && i < args.length; i++) {
				if (args[i] instanceof Class) {
					types[i] = (Class<?>) args[i];
				}
			}
		}
		return types;
	}
}

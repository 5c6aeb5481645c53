/*
 * Keeps one shared TypeHandlerContext, created on the first getInstance call, pairing a
 * TypeHandlerSet of per-class TagDecoder handlers with big-endian number decoding. getInstance
 * holds the class lock while it checks and builds, so callers never see two contexts.
 * createHandlers yields the table, which covers primitives and their wrappers, String, byte
 * arrays, Date, Object and maps.
 */
package com.mellario.codec.binary.config.defaults;

import com.mellario.codec.binary.core.bean.handler.TagDecoder;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerContext;
import com.mellario.codec.binary.core.bean.handler.TypeHandlerSet;
import com.mellario.codec.binary.core.bean.handler.types.BooleanHandler;
import com.mellario.codec.binary.core.bean.handler.types.ByteArrayHandler;
import com.mellario.codec.binary.core.bean.handler.types.ByteHandler;
import com.mellario.codec.binary.core.bean.handler.types.DateHandler;
import com.mellario.codec.binary.core.bean.handler.types.IntHandler;
import com.mellario.codec.binary.core.bean.handler.types.LongHandler;
import com.mellario.codec.binary.core.bean.handler.types.MapHandler;
import com.mellario.codec.binary.core.bean.handler.types.ObjectHandler;
import com.mellario.codec.binary.core.bean.handler.types.ShortHandler;
import com.mellario.codec.binary.core.bean.handler.types.StringHandler;
import com.mellario.codec.binary.util.NumberCodecs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TypeHandlerRegistry {
	private static TypeHandlerContext instance = null;

	public static synchronized TypeHandlerContext getInstance() {
		if (instance == null) {
			instance = new TypeHandlerContext();
			TypeHandlerSet set = new TypeHandlerSet();
			set.setHandlers(createHandlers());
			instance.setTypeHandlerSet(set);
			instance.setNumberCodec(NumberCodecs.getBigEndianCodec());
		}
		return instance;
	}

	private static Map<Class<?>, TagDecoder> createHandlers() {
		// This is a raw HashMap keyed by exact Class objects, so int.class and Integer.class are
		// distinct keys, as are Map.class and HashMap.class, and each needs its own put. No two
		// keys share a handler object, because every put creates a fresh one; a repeated key would
		// keep only the last handler.
		Map map = new HashMap();
		map.put(String.class, new StringHandler());
		map.put(Byte.TYPE, new ByteHandler());
		map.put(byte[].class, new ByteArrayHandler());

		map.put(Byte.class, new ByteHandler());
		map.put(Short.TYPE, new ShortHandler());
		map.put(Short.class, new ShortHandler());
		map.put(Integer.TYPE, new IntHandler());
		map.put(Integer.class, new IntHandler());
		map.put(Long.TYPE, new LongHandler());
		map.put(Long.class, new LongHandler());
		map.put(Date.class, new DateHandler());
		map.put(Object.class, new ObjectHandler());
		map.put(Boolean.TYPE, new BooleanHandler());
		map.put(Boolean.class, new BooleanHandler());
		map.put(Map.class, new MapHandler());
		map.put(HashMap.class, new MapHandler());
		return map;
	}
}

/*
 * Holds one lazily built TypeCodecContext whose TypeCodecSet maps Java classes to TypeCodec
 * instances, paired with the big-endian number codec. getInstance creates and wires the context on
 * its first call while holding the class lock, then returns that same object on every later call.
 * createCodecs supplies the class-to-codec table.
 */
package com.mellario.codec.binary.config.defaults;

import com.mellario.codec.binary.core.bean.codec.TypeCodec;
import com.mellario.codec.binary.core.bean.codec.TypeCodecContext;
import com.mellario.codec.binary.core.bean.codec.TypeCodecSet;
import com.mellario.codec.binary.core.bean.codec.types.BooleanCodec;
import com.mellario.codec.binary.core.bean.codec.types.ByteArrayCodec;
import com.mellario.codec.binary.core.bean.codec.types.ByteCodec;
import com.mellario.codec.binary.core.bean.codec.types.DateCodec;
import com.mellario.codec.binary.core.bean.codec.types.IntCodec;
import com.mellario.codec.binary.core.bean.codec.types.LongCodec;
import com.mellario.codec.binary.core.bean.codec.types.MapCodec;
import com.mellario.codec.binary.core.bean.codec.types.ObjectCodec;
import com.mellario.codec.binary.core.bean.codec.types.ShortCodec;
import com.mellario.codec.binary.core.bean.codec.types.StringCodec;
import com.mellario.codec.binary.util.NumberCodecs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TypeCodecRegistry {
	private static TypeCodecContext instance = null;

	public static synchronized TypeCodecContext getInstance() {
		if (instance == null) {
			instance = new TypeCodecContext();
			TypeCodecSet set = new TypeCodecSet();
			set.setCodecs(createCodecs());
			instance.setTypeCodecSet(set);
			instance.setNumberCodec(NumberCodecs.getBigEndianCodec());
		}
		return instance;
	}

	private static Map<Class<?>, TypeCodec> createCodecs() {
		// A HashMap matches Class keys by equality alone, so a primitive form such as Boolean.TYPE
		// and its wrapper Boolean.class are separate keys, and Map and HashMap are separate keys
		// too. Each put creates a fresh codec instance. The order of puts does not matter, and a
		// repeated key would keep only the last codec.
		Map map = new HashMap();
		map.put(Boolean.TYPE, new BooleanCodec());
		map.put(Boolean.class, new BooleanCodec());
		map.put(String.class, new StringCodec());
		map.put(Byte.TYPE, new ByteCodec());
		map.put(byte[].class, new ByteArrayCodec());

		map.put(Byte.class, new ByteCodec());
		map.put(Short.TYPE, new ShortCodec());
		map.put(Short.class, new ShortCodec());
		map.put(Integer.TYPE, new IntCodec());
		map.put(Integer.class, new IntCodec());
		map.put(Object.class, new ObjectCodec());
		map.put(Long.TYPE, new LongCodec());
		map.put(Long.class, new LongCodec());
		map.put(Date.class, new DateCodec());
		map.put(Map.class, new MapCodec());
		map.put(HashMap.class, new MapCodec());
		return map;
	}
}

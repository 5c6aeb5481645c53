package com.mellario.codec.binary.core.bean.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * The type codecs by exact class.
 */
public class TypeCodecSet {
	private Map<Class<?>, TypeCodec> codecs = new HashMap<Class<?>, TypeCodec>();

	public void setCodecs(Map<Class<?>, TypeCodec> codecs) {
		this.codecs = codecs;
	}

	/**
	 * A class without its own codec is a nested bean, so it gets the codec of Object.
	 */
	public TypeCodec findCodec(Class<?> type) {
		TypeCodec codec = codecs.get(type);
		return codec != null ? codec : codecs.get(Object.class);
	}
}

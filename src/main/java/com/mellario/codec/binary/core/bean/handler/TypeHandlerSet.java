package com.mellario.codec.binary.core.bean.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The tag decoders by exact class.
 */
public class TypeHandlerSet {
	private Map<Class<?>, TagDecoder> handlers = new HashMap<Class<?>, TagDecoder>();

	public void setHandlers(Map<Class<?>, TagDecoder> handlers) {
		this.handlers = handlers;
	}

	/**
	 * A class without its own handler is a nested bean, so it gets the handler of Object.
	 */
	public TagDecoder findDecoder(Class<?> type) {
		TagDecoder decoder = handlers.get(type);
		return decoder != null ? decoder : handlers.get(Object.class);
	}
}

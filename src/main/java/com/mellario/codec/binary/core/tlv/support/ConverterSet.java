package com.mellario.codec.binary.core.tlv.support;

import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;

import java.util.Vector;

/**
 * The converters of one registry, searched in the order they were added.
 */
public class ConverterSet {
	private Vector<Converter> converters = new Vector<Converter>();

	public void setConverters(Vector<Converter> converters) {
		this.converters = converters;
	}

	/**
	 * The first converter that lists the exact class, or null.
	 */
	public Converter getByType(Class<?> type) {
		for (Converter converter : converters) {
			Class<?>[] classes = converter.getSupportedClasses();
			if (classes != null) {
				for (Class<?> c : classes) {
					if (c.equals(type)) {
						return converter;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The first converter of the scope, or null.
	 */
	public Converter getByScope(CodecScope scope) {
		for (Converter converter : converters) {
			if (converter.getCodecType() == scope) {
				return converter;
			}
		}
		return null;
	}
}

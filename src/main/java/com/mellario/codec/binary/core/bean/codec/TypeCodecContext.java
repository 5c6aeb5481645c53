package com.mellario.codec.binary.core.bean.codec;

import com.mellario.codec.binary.core.bean.field.FieldIndexer;
import com.mellario.codec.binary.core.type.mapping.ClassLookup;
import com.mellario.codec.binary.util.NumberCodec;

import java.lang.reflect.Field;

/**
 * The codecs and number codec of the tag pass. The shared instance from TypeCodecRegistry makes
 * one context per encoded value through newTlvEncodeContext.
 */
public class TypeCodecContext {
	private TypeCodecSet typeCodecSet;
	private NumberCodec numberCodec;
	private Class<?> valueType;
	private Field field;
	private ClassLookup typeMapping;

	public void setTypeCodecSet(TypeCodecSet typeCodecSet) {
		this.typeCodecSet = typeCodecSet;
	}

	public void setNumberCodec(NumberCodec numberCodec) {
		this.numberCodec = numberCodec;
	}

	public NumberCodec getNumberCodec() {
		return numberCodec;
	}

	public TypeCodecSet getEncoderRegistry() {
		return typeCodecSet;
	}

	/**
	 * The type being encoded; for an ArrayList field, its element type.
	 */
	public Class<?> getValueType() {
		return valueType;
	}

	/**
	 * The field the value comes from, or null for a top-level bean or a map entry.
	 */
	public Field getField() {
		return field;
	}

	/**
	 * Tag to type for the bean being encoded, built on first use; the same mapping decoding uses.
	 */
	public ClassLookup getTypeMapping() {
		if (typeMapping == null) {
			typeMapping = FieldIndexer.indexTypes(valueType);
		}
		return typeMapping;
	}

	public TypeCodecContext newTlvEncodeContext(Class<?> type, Field field) {
		TypeCodecContext context = new TypeCodecContext();
		context.typeCodecSet = typeCodecSet;
		context.numberCodec = numberCodec;
		context.valueType = type;
		context.field = field;
		return context;
	}
}

package com.mellario.codec.binary.core.bean.handler;

import com.mellario.codec.binary.core.bean.field.FieldIndexer;
import com.mellario.codec.binary.core.bean.field.FieldLookup;
import com.mellario.codec.binary.core.type.mapping.ClassLookup;
import com.mellario.codec.binary.util.NumberCodec;

import java.lang.reflect.Field;

/**
 * The decoders and number codec of the tag pass. The shared instance from TypeHandlerRegistry
 * makes one context per decoded value through newTlvDecodeContext.
 */
public class TypeHandlerContext {
	private TypeHandlerSet typeHandlerSet;
	private NumberCodec numberCodec;
	private Class<?> valueType;
	private Field field;
	private ClassLookup typeMapping;
	private FieldLookup fieldMapping;

	public void setTypeHandlerSet(TypeHandlerSet typeHandlerSet) {
		this.typeHandlerSet = typeHandlerSet;
	}

	public void setNumberCodec(NumberCodec numberCodec) {
		this.numberCodec = numberCodec;
	}

	public NumberCodec getNumberCodec() {
		return numberCodec;
	}

	public TypeHandlerSet getDecoderRegistry() {
		return typeHandlerSet;
	}

	/**
	 * The type being decoded; for an ArrayList field, its element type.
	 */
	public Class<?> getValueType() {
		return valueType;
	}

	/**
	 * The field the value goes to, or null for a top-level bean or a map entry.
	 */
	public Field getField() {
		return field;
	}

	/**
	 * Tag to type for the bean being decoded, built on first use.
	 */
	public ClassLookup getTypeMapping() {
		if (typeMapping == null) {
			typeMapping = FieldIndexer.indexTypes(valueType);
		}
		return typeMapping;
	}

	/**
	 * Tag to field for the bean being decoded, built on first use.
	 */
	public FieldLookup getFieldMapping() {
		if (fieldMapping == null) {
			fieldMapping = FieldIndexer.indexFields(valueType);
		}
		return fieldMapping;
	}

	public TypeHandlerContext newTlvDecodeContext(Class<?> type, Field field) {
		TypeHandlerContext context = new TypeHandlerContext();
		context.typeHandlerSet = typeHandlerSet;
		context.numberCodec = numberCodec;
		context.valueType = type;
		context.field = field;
		return context;
	}
}

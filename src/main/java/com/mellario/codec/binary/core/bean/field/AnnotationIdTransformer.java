/*
 * Maps a Class to the tag of its FieldAnnotation as an Integer, or null when the class carries
 * none; the input must be a Class.
 */
package com.mellario.codec.binary.core.bean.field;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import org.apache.commons.collections.Transformer;

final class AnnotationIdTransformer implements Transformer {
	@Override
	public Object transform(Object input) {
		FieldAnnotation attribute = ((Class<?>) input).getAnnotation(FieldAnnotation.class);
		return attribute != null ? Integer.valueOf(attribute.tag()) : null;
	}
}

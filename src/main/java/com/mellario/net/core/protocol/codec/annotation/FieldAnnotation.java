package com.mellario.net.core.protocol.codec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to its TLV tag. type() left at FieldAnnotation.class means the declared type, or
 * the element type of an ArrayList field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface FieldAnnotation {

	int tag();

	Class<?> type() default FieldAnnotation.class;
}

/*
 * Wraps the reflection of a class's FieldAnnotation fields in a Callable, so ConcurrentCache runs
 * it only on a cache miss; call and loadFields do the same work.
 */
package com.mellario.codec.binary.core.bean.field;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;
import com.mellario.codec.binary.util.ReflectUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

final class FieldsLoader implements Callable<Field[]> {
	private final Class clz;

	FieldsLoader(Class c) {
		this.clz = c;
	}

	public Field[] loadFields() {
		return ReflectUtils.getAnnotatedFields(clz, FieldAnnotation.class);
	}

	@Override
	public Field[] call() {
		return loadFields();
	}
}

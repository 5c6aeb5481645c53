/*
 * Reflects a class's FieldAnnotation fields once, caches that array per class and builds two
 * tag-keyed indexes from it. One index maps a tag to its Field, the other maps a tag to the Java
 * type to decode. Both go through getFields, so they see the same cached array, with superclass
 * fields ahead of subclass fields.
 */
package com.mellario.codec.binary.core.bean.field;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;
import com.mellario.codec.binary.core.type.mapping.ClassLookup;
import com.mellario.codec.binary.core.type.mapping.ClassMap;
import com.mellario.codec.binary.util.ConcurrentCache;
import com.mellario.codec.binary.util.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.collections.Transformer;

public class FieldIndexer {
	private static final Transformer idTransformer = new AnnotationIdTransformer();
	private static ConcurrentCache<Class<?>, Field[]> fieldsCache = new ConcurrentCache<Class<?>, Field[]>();

	public static Field[] getFields(Class<?> clz) {
		return fieldsCache.getOrCompute(clz, new FieldsLoader(clz));
	}

	public static FieldLookup indexFields(Class<?> clz) {
		FieldMap map = new FieldMap();
		for (Field field : getFields(clz)) {
			// A tag used twice keeps the later field in the array, so when a subclass repeats a
			// superclass tag, the subclass field wins.
			map.putField(field.getAnnotation(FieldAnnotation.class).tag(), field);
		}
		return map;
	}

	public static ClassLookup indexTypes(Class<?> clz) {
		ClassMap map = new ClassMap();
		for (Field field : getFields(clz)) {
			FieldAnnotation annotation = field.getAnnotation(FieldAnnotation.class);
			Class t = annotation.type();
			// A type() equal to FieldAnnotation.class means no explicit type was given, so the
			// declared type is used; an ArrayList<String> field maps to String.class.
			if (t.equals(FieldAnnotation.class)) {
				t = field.getType();
				if (t.equals(ArrayList.class)) {
					t = ReflectUtils.getComponentClass(field);
				}
			}
			map.putType(annotation.tag(), t);
		}
		return map;
	}
}

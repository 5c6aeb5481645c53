/*
 * Reflection helpers for annotation-driven codecs. getAnnotatedFields gathers the annotated fields
 * of a whole class hierarchy and makes each one accessible. getComponentClass finds the element
 * class of a list field, on older SDK levels trying the TlvTag annotation through
 * getComponentClassFromAnnotation before the generic type. Failures are logged under the class's
 * simple name.
 */
package com.mellario.codec.binary.util;

import android.os.Build;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.mellario.protocol.codec.tlv.annotation.TlvTag;

import org.apache.commons.lang.ArrayUtils;

public class ReflectUtils {
	private static final String TAG = ReflectUtils.class.getSimpleName();

    /**
     * 获取一个列表类型的字段的元素类型.
     *
     * @param field 字段
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static Class<?> getComponentClass(Field field) {
        if (field== null) {
        	Log.e(TAG, "FieldUtils: field is null, can't get compoment class.");
        	throw new RuntimeException("FieldUtils: field is null, can't get compoment class.");
        }
        Class clazz = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {	// Android 2.2及以下先尝试从注解中读取元素类型
        	clazz = ReflectUtils.getComponentClassFromAnnotation(field);
        	if (clazz != null) {
        		return clazz;
        	}
        }
        
        // For a List<String> field the generic type is a ParameterizedType whose first argument is
        // String.class; a raw List is not parameterized, so it reaches the exception.
        Type type = field.getGenericType();
        if (type == null || !(type instanceof ParameterizedType)) {
        	String error = "FieldUtils: getGenericType invalid, can't get compoment class./ cause field is [" + field + "]";
        	Log.e(TAG, error);
        	throw new RuntimeException(error);
        }
        ParameterizedType pt = (ParameterizedType) type;
        // Only the first type argument is read, and it must be a plain Class; a wildcard or nested
        // generic argument fails the cast.
        clazz = (Class)pt.getActualTypeArguments()[0];
        return clazz;
    }

    /**
     * 反射出针对特定元数据(Annotation)的所有字段.
     *
     * @param clazz
     *            {@link Class}. 要反射的字段的类
     * @param fieldAnnotationClass
     *            {@link Class}<? extends {@link Annotation}>. 要反射的属性元数据
     * @return {@link Field[]}. 该类型的所有该元数据的字段
     */
	public static Field[] getAnnotatedFields(Class<?> clazz, Class<? extends Annotation> fieldAnnotationClass) {
		Field[] fields = new Field[0];
		// 反射该类型的所有基类以获取所有字段
		while (clazz != null && !clazz.equals(Object.class)) {
			fields = (Field[]) ArrayUtils.addAll(clazz.getDeclaredFields(), fields);
			clazz = clazz.getSuperclass();
		}
		int annotatedFieldNum = 0;
		for (int j = 0, lim = fields.length; j < lim; j++) {
			if (fields[j].getAnnotation(fieldAnnotationClass) != null) {
				annotatedFieldNum++;
			}
		}

		// The first pass counts matches so the result is sized exactly; this second pass fills it.
		Field[] annotatedFields = new Field[annotatedFieldNum];
		annotatedFieldNum = 0;
		for (Field field : fields) {
			// Every field in the hierarchy is made accessible, annotated or not.
			field.setAccessible(true);
			if (field.getAnnotation(fieldAnnotationClass) != null) {
				// if there's an Attribute on it
				annotatedFields[annotatedFieldNum++] = field;
			}
		}
		return annotatedFields;
	}
	
	private static Class<?> getComponentClassFromAnnotation(Field field) {
		Annotation[] annotations = field.getDeclaredAnnotations();
		if (annotations != null && annotations.length > 0) {
			for (Annotation ann : annotations) {
				String currAnn = ann.annotationType().getCanonicalName();
				if (TlvTag.class.getCanonicalName().equals(currAnn)) {
					// 对每个Tlv属性,获取其annotation的具体数值
					// 拿出属性中的类名信息
					String annText = ann.toString();
					// The text between the first space and the last character is loaded as a class
					// name, with initialization, through the declaring class's loader. On failure
					// it logs and moves on to the next annotation, and returns null if nothing
					// loads.
					String className = annText.substring(annText.indexOf(" ") + 1, annText.length() - 1);
					try {
						return Class.forName(className, true, field.getDeclaringClass().getClassLoader());
					} catch (Exception e) {
						Log.e(TAG, "Exception when Class.forName:" + className);
					}
				}
			}
		}
		return null;
	}
}

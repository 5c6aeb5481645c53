/*
 * Looks up the reflected Field bound to a numeric tag id.
 */
package com.mellario.codec.binary.core.bean.field;

import java.lang.reflect.Field;

public abstract interface FieldLookup {
	public abstract Field getField(int id);
}

/*
 * HashMap-backed FieldLookup: putField binds a tag to a Field, replacing any earlier one, and
 * getField returns null for an unknown tag.
 */
package com.mellario.codec.binary.core.bean.field;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FieldMap implements FieldLookup {
	private Map<Integer, Field> fields;

	public FieldMap() {
		fields = new HashMap<Integer, Field>();
	}

	@Override
	public Field getField(int id) {
		return fields.get(id);
	}

	public void putField(int id, Field field) {
		fields.put(id, field);
	}
}

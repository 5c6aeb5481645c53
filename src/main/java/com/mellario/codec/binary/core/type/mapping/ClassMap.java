/*
 * HashMap-backed ClassLookup keyed by boxed tag ids; putType overwrites an existing id, and
 * getType returns null for an id never added.
 */
package com.mellario.codec.binary.core.type.mapping;

import java.util.HashMap;
import java.util.Map;

public class ClassMap implements ClassLookup {
	private Map<Integer, Class<?>> classes;

	public ClassMap() {
		this.classes = new HashMap<Integer, Class<?>>();
	}

	@Override
	public Class<?> getType(int id) {
		return this.classes.get(Integer.valueOf(id));
	}

	public void putType(int id, Class<?> clz) {
		this.classes.put(Integer.valueOf(id), clz);
	}
}

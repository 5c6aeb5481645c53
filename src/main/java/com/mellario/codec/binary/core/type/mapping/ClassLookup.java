/*
 * Resolves a numeric tag id to the Java class bound to it.
 */
package com.mellario.codec.binary.core.type.mapping;

public abstract interface ClassLookup {
	public abstract Class<?> getType(int id);
}

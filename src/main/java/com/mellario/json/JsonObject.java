package com.mellario.json;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name/value pairs, kept in the order put, that print as JSON text. It is Serializable, as queued
 * log records are written with writeObject, so the values put must be Serializable too.
 */
public class JsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The map where the JsonObject's properties are kept.
	 */
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JsonObject() {
	}

	/**
	 * A null value removes the key.
	 */
	public JsonObject put(String key, Object value) throws JsonException {
		if (key == null) {
			throw new JsonException("Null key.");
		}
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	/**
	 * Make a JSON text of this JsonObject, or null if it could not be built.
	 */
	@Override
	public String toString() {
		try {
			StringBuilder sb = new StringBuilder("{");
			Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				sb.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
				if (iter.hasNext()) {
					sb.append(',');
				}
			}
			return sb.append('}').toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Wraps collections and arrays in a JsonArray; JSON values pass unchanged and anything else
	 * becomes its string.
	 */
	public static Object wrap(Object object) {
		if (object == null || object instanceof JsonObject || object instanceof JsonArray
				|| object instanceof JsonString || object instanceof String
				|| object instanceof Number || object instanceof Boolean) {
			return object;
		}
		if (object instanceof Collection) {
			return new JsonArray((Collection) object);
		}
		if (object.getClass().isArray()) {
			try {
				return new JsonArray(object);
			} catch (JsonException e) {
				return null;
			}
		}
		return object.toString();
	}

	/**
	 * The JSON text of a value: null, numbers and booleans as they are, collections and arrays as
	 * arrays, JsonString by its own text, anything else as a quoted string.
	 */
	public static String valueToString(Object value) throws JsonException {
		if (value == null) {
			return "null";
		}
		if (value instanceof JsonString) {
			return ((JsonString) value).toJsonString();
		}
		if (value instanceof Number) {
			if ((value instanceof Double && (((Double) value).isInfinite() || ((Double) value).isNaN()))
					|| (value instanceof Float && (((Float) value).isInfinite() || ((Float) value).isNaN()))) {
				throw new JsonException("JSON does not allow non-finite numbers.");
			}
			return value.toString();
		}
		if (value instanceof Boolean || value instanceof JsonObject || value instanceof JsonArray) {
			return value.toString();
		}
		if (value instanceof Collection) {
			return new JsonArray((Collection) value).toString();
		}
		if (value.getClass().isArray()) {
			return new JsonArray(value).toString();
		}
		return quote(value.toString());
	}

	static String quote(String string) {
		StringBuilder sb = new StringBuilder(string.length() + 2);
		sb.append('"');
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}

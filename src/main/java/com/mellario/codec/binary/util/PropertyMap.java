/*
 * Holds string-keyed properties in a private HashMap and exposes them through getProperty.
 * replaceAll is the public way to fill the map and drops null values. copy builds a fresh map
 * through replaceAll, so a copy never shares its map with the original, and clone delegates to
 * copy. equals and hashCode depend only on the map contents.
 */
package com.mellario.codec.binary.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 包装一个属性的Map.
 */
public class PropertyMap implements PropertyStore, Cloneable {
    /**
     * 缺省使用的是HashMap.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    /**
     * 用来复制一份PropertyMap.
     */
	public PropertyMap copy() throws CloneNotSupportedException {
		PropertyMap result = (PropertyMap) super.clone();
		// super.clone()与原对象共享同一个Map, 需要先换成新的Map再复制
		result.values = new HashMap<String, Object>();
		// Entries are copied by reference, so the value objects themselves are shared with the
		// original.
		result.replaceAll(values);
		return result;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getProperty(String key) {
        return values.get(key);
    }

    /**
     * 按照参数替换.
     *
     * @param map
     */
    @SuppressWarnings("unchecked")
    public void replaceAll(Map<String, Object> map) {
        // Clearing first makes this a full replacement rather than a merge, so {a=1, b=null}
        // leaves only a=1.
        values.clear();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Override Object的同名方法，转调copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance never equals a plain PropertyMap.
		if (getClass() != obj.getClass())
			return false;
		PropertyMap other = (PropertyMap) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}

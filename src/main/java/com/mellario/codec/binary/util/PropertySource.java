/*
 * Read-only access to properties looked up by a string key.
 */
package com.mellario.codec.binary.util;

/**
 * 描述能够具有的属性为字符串的对象的接口.
 */
public interface PropertySource {
    public Object getProperty(String key);
}

package com.mellario.codec.binary.util;

/**
 * 描述具有属性存储能力的接口, 是{@link PropertySource}的子类.
 */
public interface PropertyStore extends PropertySource {
}

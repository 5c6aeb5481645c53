package com.mellario.protocol.codec.tlv.bean.api;

import java.lang.reflect.Field;

/**
 * Turns a field into its descriptor, or null when the field takes no part.
 */
public interface FieldParser {

    FieldDescriptor parse(Field field);
}

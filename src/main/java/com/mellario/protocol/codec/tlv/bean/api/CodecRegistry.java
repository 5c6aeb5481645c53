/*
 * Factory side that builds encode contexts for converters; ConverterHost implements it.
 */
package com.mellario.protocol.codec.tlv.bean.api;

/**
 * Builds encode contexts.
 */
public interface CodecRegistry {

    EncodeContext newEncodeContext(Object value, Class<?> type, FieldDescriptor descriptor);
}

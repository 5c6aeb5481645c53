/*
 * Factory side that builds decode contexts for converters; ConverterHost implements it.
 */
package com.mellario.protocol.codec.tlv.bean.api;

/**
 * Builds decode contexts.
 */
public interface TagCodecRegistry {

    DecodeContext newDecodeContext(byte[] bytes, Class<?> type, Object owner, FieldDescriptor descriptor);
}

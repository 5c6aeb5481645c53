package com.mellario.protocol.codec.tlv.bean.api;

import com.mellario.codec.binary.util.NumberCodec;

import java.lang.reflect.Field;

/**
 * What a converter needs to decode one value.
 */
public interface DecodeContext {

    byte[] getBytes();

    Class<?> getType();

    /**
     * The bean the value goes into, or null at the top level.
     */
    Object getOwner();

    FieldDescriptor getFieldDescriptor();

    Field getField();

    /**
     * The descriptor's byte order, or the registry's when the descriptor names none.
     */
    NumberCodec getNumberCodec();

    Converter getConverterByType(Class<?> type);

    Converter getConverterByScope(CodecScope scope);
}

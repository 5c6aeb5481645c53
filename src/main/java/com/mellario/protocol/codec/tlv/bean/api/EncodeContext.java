package com.mellario.protocol.codec.tlv.bean.api;

import com.mellario.codec.binary.util.NumberCodec;

import java.lang.reflect.Field;

/**
 * What a converter needs to encode one value.
 */
public interface EncodeContext {

    Object getValue();

    Class<?> getType();

    FieldDescriptor getFieldDescriptor();

    Field getField();

    /**
     * The descriptor's byte order, or the registry's when the descriptor names none.
     */
    NumberCodec getNumberCodec();

    Converter getConverterByType(Class<?> type);

    Converter getConverterByScope(CodecScope scope);
}

/*
 * Each setter writes one inherited field and returns this, so calls chain and the result is used
 * directly as a FieldDescriptor. Fields never set keep the FieldDescriptor defaults: type -1,
 * charset UTF-16, byte order None and length -1.
 */
package com.mellario.protocol.codec.tlv.bean.api;

import com.mellario.codec.binary.util.ByteOrder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A FieldDescriptor filled in step by step.
 */
public class FieldDescriptorBuilder extends FieldDescriptor {

    public FieldDescriptorBuilder field(final Field field) {
        // Made accessible here so later reads of private fields through resolveType succeed; a
        // null field throws NullPointerException.
        field.setAccessible(true);
        this.field = field;
        return this;
    }

    public FieldDescriptorBuilder tag(final int tag) {
        this.tag = tag;
        return this;
    }

    public FieldDescriptorBuilder type(final int type) {
        this.type = type;
        return this;
    }

    public FieldDescriptorBuilder charset(final String charset) {
        this.charset = charset;
        return this;
    }

    public FieldDescriptorBuilder lengthField(final Field lengthField) {
        // Null is allowed and leaves getLength to the next source.
        if (lengthField != null) {
            lengthField.setAccessible(true);
        }
        this.lengthField = lengthField;
        return this;
    }

    public FieldDescriptorBuilder lengthMethod(final Method lengthMethod) {
        if (lengthMethod != null) {
            lengthMethod.setAccessible(true);
        }
        this.lengthMethod = lengthMethod;
        return this;
    }

    public FieldDescriptorBuilder byteOrder(final ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
        return this;
    }

    /**
     * Only used by getLength when neither a length field nor a length method is set.
     */
    public FieldDescriptorBuilder length(final int length) {
        this.length = length;
        return this;
    }
}

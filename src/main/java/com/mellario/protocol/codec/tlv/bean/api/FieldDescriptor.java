package com.mellario.protocol.codec.tlv.bean.api;

import com.mellario.codec.binary.util.ByteOrder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * One field of the fixed-field pass, as read from its TlvField annotation.
 */
public class FieldDescriptor {

    /**
     * Fixed fields are encoded and decoded in ascending tag order.
     */
    public static final Comparator<FieldDescriptor> COMPARATOR = new Comparator<FieldDescriptor>() {
        @Override
        public int compare(final FieldDescriptor a, final FieldDescriptor b) {
            return a.tag < b.tag ? -1 : (a.tag == b.tag ? 0 : 1);
        }
    };

    Field field;
    int tag;
    int type = -1;
    String charset = "UTF-16";
    Field lengthField;
    Method lengthMethod;
    ByteOrder byteOrder = ByteOrder.None;
    int length = -1;

    public Field getField() {
        return field;
    }

    public int getTag() {
        return tag;
    }

    public String getCharset() {
        return charset;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    /**
     * The byte length of the value: the owner's length field or length method when one is named,
     * else the fixed length, -1 when none is set.
     */
    public int getLength(final Object owner) {
        try {
            if (lengthField != null) {
                return ((Number) lengthField.get(owner)).intValue();
            }
            if (lengthMethod != null) {
                return ((Number) lengthMethod.invoke(owner)).intValue();
            }
        } catch (Exception e) {
            throw new RuntimeException("FieldDescriptor: can't read length of [" + field + "]", e);
        }
        return length;
    }

    /**
     * A value already held in the owner's field (one its constructor made) gives the class to
     * decode into; otherwise null.
     */
    public Class<?> resolveType(final Object owner) {
        if (owner != null) {
            try {
                Object current = field.get(owner);
                if (current != null) {
                    return current.getClass();
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * TlvField names no codec class, so converters are always found by type or scope.
     */
    public Class<? extends Converter> getCodecClass() {
        return null;
    }
}

/*
 * Runtime annotation that marks a field for sequential bean coding. Only tag is required; the
 * other attributes default to -1, empty names, UTF-16 and ByteOrder.None.
 */
package com.mellario.protocol.codec.tlv.bean.annotation;

import com.mellario.codec.binary.util.ByteOrder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TlvField {

    int tag();

    int type() default -1;

    String lengthField() default "";

    String lengthMethod() default "";

    String charset() default "UTF-16";

    ByteOrder byteOrder() default ByteOrder.None;

    int length() default -1;
}

/*
 * Converts a boolean field to and from one byte: decode reads the first byte of the context's
 * bytes and hands back the rest as the remainder, and encode writes 1 for true and 0 for false.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

import org.apache.commons.lang.ArrayUtils;

public class BooleanConverter extends AbstractTypeCodec implements Converter {

    private static final String TAG = BooleanConverter.class.getSimpleName();

    /**
     * Consumes one byte; any value but 0 is true.
     */
    @Override
    public DecodeResult decode(final DecodeContext context) {
        requireBytes(context, 1, TAG);
        byte[] value = context.getBytes();
        // For input bytes {2, 7, 9} the result is true, with {7, 9} left over for the next field.
        return new DecodeResult(value[0] != 0, ArrayUtils.subarray(value, 1, value.length));
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        // The Boolean cast is unboxed as the condition, so a null value throws
        // NullPointerException here.
        return new byte[] { (byte) ((Boolean) context.getValue() ? 1 : 0) };
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        return new Class<?>[] { boolean.class, Boolean.class };
    }
}

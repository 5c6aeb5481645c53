/*
 * Maps int and Integer fields to exactly four bytes through the context's number codec; decode
 * hands back everything after those four bytes as the remainder, so the next field starts at index
 * 4.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

import org.apache.commons.lang.ArrayUtils;

public class IntConverter extends AbstractTypeCodec implements Converter {

    private static final String TAG = IntConverter.class.getSimpleName();

    /**
     * Consumes four bytes in the context's byte order.
     */
    @Override
    public DecodeResult decode(final DecodeContext context) {
        requireBytes(context, 4, TAG);
        byte[] value = context.getBytes();
        // With six input bytes the int comes from the first four, and the last two are returned
        // for the next field.
        return new DecodeResult(context.getNumberCodec().readInt(value, 4), ArrayUtils.subarray(value, 4, value.length));
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        return context.getNumberCodec().writeInt((Integer) context.getValue(), 4);
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        return new Class<?>[] { int.class, Integer.class };
    }
}

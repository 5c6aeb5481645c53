/*
 * Maps long and Long fields to exactly eight bytes through the context's number codec, the same
 * width the date converter uses; decode returns everything after those eight bytes as the
 * remainder.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

import org.apache.commons.lang.ArrayUtils;

public class LongConverter extends AbstractTypeCodec implements Converter {

    private static final String TAG = LongConverter.class.getSimpleName();

    /**
     * Consumes eight bytes in the context's byte order.
     */
    @Override
    public DecodeResult decode(final DecodeContext context) {
        requireBytes(context, 8, TAG);
        byte[] value = context.getBytes();
        // With ten input bytes the long comes from the first eight, and the remaining two are
        // returned for the next field.
        return new DecodeResult(context.getNumberCodec().readLong(value, 8), ArrayUtils.subarray(value, 8, value.length));
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        return context.getNumberCodec().writeLong((Long) context.getValue(), 8);
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        // Both the primitive and the boxed class are listed, so a field declared either way
        // matches this converter.
        return new Class<?>[] { long.class, Long.class };
    }
}

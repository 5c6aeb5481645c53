/*
 * Carries a java.util.Date as a fixed eight-byte long through the context's number codec: encode
 * writes getTime(), and decode reads the first eight bytes back and returns the bytes after them
 * as the remainder.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public class DateConverter extends AbstractTypeCodec implements Converter {

    private static final String TAG = DateConverter.class.getSimpleName();

    /**
     * A date travels as its milliseconds since 1970 in eight bytes.
     */
    @Override
    public DecodeResult decode(final DecodeContext context) {
        requireBytes(context, 8, TAG);
        byte[] value = context.getBytes();
        // The first eight bytes become the long given to new Date, and the remainder starts at
        // index 8, so twelve input bytes leave four for the next field.
        return new DecodeResult(new Date(context.getNumberCodec().readLong(value, 8)), ArrayUtils.subarray(value, 8, value.length));
    }

    @Override
    public byte[] encode(final EncodeContext context) {
        // getTime() is called on the cast value, so a null date throws NullPointerException here.
        return context.getNumberCodec().writeLong(((Date) context.getValue()).getTime(), 8);
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        return new Class<?>[] { Date.class };
    }
}

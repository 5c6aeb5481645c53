/*
 * Base for codecs that handle a single type. It reports no codec scope and offers requireBytes, a
 * shared length check that logs and throws before a codec reads past its input.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import android.util.Log;

import com.mellario.protocol.codec.tlv.bean.api.CodecScope;
import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;

public abstract class AbstractTypeCodec implements Converter {

    @Override
    public CodecScope getCodecType() {
        // No scope is reported; subclasses such as ByteCodec identify themselves through
        // getSupportedClasses instead.
        return null;
    }

    /**
     * Throws, naming the field, when fewer than need bytes are left to decode.
     */
    protected static void requireBytes(final DecodeContext context, final int need, final String tag) {
        byte[] value = context.getBytes();
        // E.g. need 4 with 3 bytes left throws a message containing need [4] and actually [3],
        // plus the field when the context has one.
        if (value.length < need) {
            String message = tag + ": not enough bytes for decode, need [" + need + "], actually [" + value.length + "].";
            if (context.getField() != null) {
                message = message + "/ cause field is [" + context.getField() + "]";
            }
            Log.w(tag, message);
            throw new RuntimeException(message);
        }
    }

}

/*
 * Codes a single byte. decode returns the first byte and the remaining bytes; encode wraps the
 * Byte value in a one-element array.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import android.util.Log;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;

import org.apache.commons.lang.ArrayUtils;

public class ByteCodec extends AbstractTypeCodec implements Converter {

    /**
     * 标签：ByteCodec.
     */
    private static final String TAG = ByteCodec.class.getSimpleName();

    /**
     * 构造方法.
     */
    public ByteCodec() {
    }

    @Override
    public DecodeResult decode(final DecodeContext context) {
        byte[] value = context.getBytes();
        // Empty input throws instead of producing a default value, which stops the enclosing bean
        // decode.
        if (value.length < 1) {
            String message = "ByteCodec: not enough bytes for decode, need [1], actually [" + value.length + "].";
            if (context.getField() != null) {
                message = message + "/ cause field is [" + context.getField() + "]";
            }
            Log.w(TAG, message);

            throw new RuntimeException(message);
        }

        // E.g. {7, 8, 9} decodes to 7 with {8, 9} left for the next field.
        return new DecodeResult(value[0], ArrayUtils.subarray(value, 1, value.length));
    }
    

    @Override
    public byte[] encode(final EncodeContext context) {
        // The unboxing cast requires a Byte value; a null value throws NullPointerException.
        byte value = (Byte) context.getValue();
        return new byte[] { value };
    }
    
    @Override
    public Class<?>[] getSupportedClasses() {
        return new Class<?>[] { byte.class, Byte.class };
    }

}

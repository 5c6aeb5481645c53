/*
 * Converts String fields to bytes in the charset the field descriptor names, after mapCharset on
 * the context's number codec; decoding takes either a byte count from the descriptor or all
 * remaining input, and returns what follows as the remainder.
 */
package com.mellario.protocol.codec.tlv.bean.codec;

import com.mellario.protocol.codec.tlv.bean.api.Converter;
import com.mellario.protocol.codec.tlv.bean.api.DecodeContext;
import com.mellario.protocol.codec.tlv.bean.api.DecodeResult;
import com.mellario.protocol.codec.tlv.bean.api.EncodeContext;
import com.mellario.protocol.codec.tlv.bean.api.FieldDescriptor;

import java.nio.charset.Charset;

import org.apache.commons.lang.ArrayUtils;

public class StringConverter extends AbstractTypeCodec implements Converter {

    private static final String TAG = StringConverter.class.getSimpleName();

    /**
     * Consumes the descriptor's length in bytes, or every byte left when it sets no length. The
     * descriptor's charset goes through the number codec, so "UTF-16" follows its byte order.
     */
    @Override
    public DecodeResult decode(final DecodeContext context) {
        FieldDescriptor descriptor = context.getFieldDescriptor();
        byte[] value = context.getBytes();
        // getLength is given the owner bean; a null descriptor gives -1, which the next step
        // treats as "use the whole buffer".
        int length = descriptor != null ? descriptor.getLength(context.getOwner()) : -1;
        if (length < 0) {
            // Example: with five bytes and length -1, all five become the string and the remainder
            // is empty; with length 3, three are read and two remain.
            length = value.length;
        }
        requireBytes(context, length, TAG);
        String s = new String(value, 0, length, Charset.forName(context.getNumberCodec().mapCharset(charsetName(descriptor))));
        return new DecodeResult(s, ArrayUtils.subarray(value, length, value.length));
    }

    /**
     * A null string writes no bytes.
     */
    @Override
    public byte[] encode(final EncodeContext context) {
        String s = (String) context.getValue();
        if (s == null) {
            return new byte[0];
        }
        return s.getBytes(Charset.forName(context.getNumberCodec().mapCharset(charsetName(context.getFieldDescriptor()))));
    }

    @Override
    public Class<?>[] getSupportedClasses() {
        return new Class<?>[] { String.class };
    }

    private static String charsetName(final FieldDescriptor descriptor) {
        // With no descriptor the fallback name is "UTF-16", which still passes through mapCharset
        // before Charset.forName looks it up.
        return descriptor != null ? descriptor.getCharset() : "UTF-16";
    }
}

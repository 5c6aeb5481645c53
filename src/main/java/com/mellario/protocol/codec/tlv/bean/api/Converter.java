package com.mellario.protocol.codec.tlv.bean.api;

/**
 * Encodes and decodes one value of the fixed-field pass.
 */
public interface Converter {

    /**
     * Reads the value from the front of context.getBytes() and returns it with the bytes left.
     */
    DecodeResult decode(DecodeContext context);

    byte[] encode(EncodeContext context);

    /**
     * The scope this converter is found by, or null for one found by its classes.
     */
    CodecScope getCodecType();

    /**
     * The exact classes this converter is found by, or null.
     */
    Class<?>[] getSupportedClasses();
}

package com.mellario.protocol.codec.tlv.bean.api;

/**
 * A decoded value and the bytes that follow it.
 */
public class DecodeResult {

    private final Object value;
    private final byte[] remaining;

    public DecodeResult(final Object value, final byte[] remaining) {
        this.value = value;
        this.remaining = remaining;
    }

    public Object getValue() {
        return value;
    }

    public byte[] getRemaining() {
        return remaining;
    }
}

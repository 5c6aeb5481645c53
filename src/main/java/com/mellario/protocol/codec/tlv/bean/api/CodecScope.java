package com.mellario.protocol.codec.tlv.bean.api;

/**
 * The kind of value a converter handles when it is looked up by scope rather than by class.
 */
public enum CodecScope {
    ANY,
    ARRAY,
    BEAN
}

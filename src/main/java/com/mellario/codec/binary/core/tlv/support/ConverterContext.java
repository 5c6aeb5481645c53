package com.mellario.codec.binary.core.tlv.support;

/**
 * The registry that PrimitiveConverterRegistry builds: the same converter host, used for its
 * encode contexts.
 */
public class ConverterContext extends ConverterHost {
}
